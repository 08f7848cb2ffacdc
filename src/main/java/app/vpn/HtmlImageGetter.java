package app.vpn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import java.util.Objects;

/**
 * Returns a drawable at once and fills it in when the image loads.
 */
public final class HtmlImageGetter implements Html.ImageGetter {
	public Context context;
	public TextView textView;
	public HtmlImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		DrawableTarget target = new DrawableTarget();
		x2.d_2 requestOptions = new x2.d_2();
		o2.i_2.a_2 downsampleStrategy = o2.i_2.c;
		x2.d_2 recentRequestOptions = requestOptions.m(new o2.g_2());
		recentRequestOptions.G = true;
		b2.i_2 manager = b2.c_2.d(context);
		Objects.requireNonNull(manager);
		// Load the image as a bitmap into the placeholder drawable
		b2.h_2 builder = new b2.h_2<>(manager.i, manager, Bitmap.class, manager.j);
		builder.a(b2.i_2.s);
		builder.p = source;
		builder.q = true;
		builder.a(recentRequestOptions);
		builder.c(target);
		return target;
	}

	public final class DrawableTarget extends BitmapDrawable implements y2.c_2<Bitmap> {
		public Drawable drawable;
		public final HtmlImageGetter getter = HtmlImageGetter.this;
		/**
		 * The 1x1 bitmap only gives the placeholder a valid bitmap until the real image arrives.
		 */
		public DrawableTarget() { super(context.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)); }

		@Override
		public void draw(Canvas canvas) {
			// Only the assigned image is painted; before loading, nothing is drawn.
			if (drawable != null) { drawable.draw(canvas); }
		}

		@Override
		public void e(y2.b_2 sizeReady) {
			// Posted so the size is read after the text view has been laid out.
			textView.post(new ImageSizeRunnable(DrawableTarget.this, sizeReady));
		}

		@Override
		public void g(Drawable errorDrawable) {
			// A null drawable leaves the current image in place.
			if (errorDrawable != null) { applyDrawable(errorDrawable); }
		}

		@Override
		public void i(Drawable placeholderDrawable) {
			if (placeholderDrawable != null) { applyDrawable(placeholderDrawable); }
		}

		@Override
		public void j(Object resource) {
			Bitmap bitmap = (Bitmap) resource;
			Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
			applyDrawable(drawable);
		}

		// Scales the drawable down to the text view's width and refreshes the text
		public void applyDrawable(Drawable d) {
			// Both the image and this wrapper get the same bounds so the text reserves the right
			// space.
			drawable = d;
			int width = d.getIntrinsicWidth();
			int height = d.getIntrinsicHeight();
			int max = textView.getMeasuredWidth();
            if (width > max) {
				// Keeps the aspect ratio: 800x600 with max 400 gives 400x300; integer division
				// truncates.
				height = (height * max) / width;
				width = max;
				d.setBounds(0, 0, width, height);
				DrawableTarget.this.setBounds(0, 0, width, height);
			} else {
				d.setBounds(0, 0, width, height);
				DrawableTarget.this.setBounds(0, 0, width, height);
			}
			// Resetting the same text makes the view lay out again with the new bounds.
			textView.setText(textView.getText());
		}
		
		@Override
		public void b() {}

		@Override
		public void c(Drawable placeholderDrawable) {
			if (placeholderDrawable != null) {
				applyDrawable(placeholderDrawable);
			}
		}

		@Override
		public x2.a_2 h() { return null; }

		@Override
		public void f() {
			
		}

		@Override
		public void a() {
			
		}

		@Override
		public void onDestroy() {
			
		}

		@Override
		public void d(x2.a_2 request) {
			
		}

	}

}
