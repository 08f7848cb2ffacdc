/*
 * Supplies images for HTML shown in a TextView by loading each source through Glide as a bitmap.
 * getDrawable returns a DrawableTarget at once, which is both the placeholder drawable and the
 * Glide target. As placeholder, error or loaded drawables arrive, the target adopts them, scales
 * them to the view's measured width and resets the view's text so layout picks up the new bounds.
 * The size Glide asks for is reported only after the view has been laid out.
 */
package app.vpn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.ScaleDownToWidthTransformation;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

import java.util.Objects;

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
		RequestOptions requestOptions = new RequestOptions();
		DownsampleStrategy.AtLeastWantedWidth downsampleStrategy = DownsampleStrategy.AT_LEAST_WANTED_WIDTH;
		RequestOptions recentRequestOptions = requestOptions.transform(new ScaleDownToWidthTransformation());
		recentRequestOptions.isLocked = true;
		RequestManager manager = Glide.with(context);
		Objects.requireNonNull(manager);
		// Load the image as a bitmap into the placeholder drawable
		RequestBuilder builder = new RequestBuilder<>(manager.glide, manager, Bitmap.class, manager.context);
		// The bitmap decode options are applied first, then the source is set as the model, and
		// then the scale-down transform options are applied.
		builder.apply(RequestManager.DECODE_TYPE_BITMAP);
		builder.model = source;
		builder.isModelSet = true;
		builder.apply(recentRequestOptions);
		// Starts the load; the target returned below draws nothing until a drawable is applied to
		// it.
		builder.into(target);
		return target;
	}

	public final class DrawableTarget extends BitmapDrawable implements Target<Bitmap> {
		public Drawable drawable;
		public final HtmlImageGetter getter = HtmlImageGetter.this;
		/**
		 * The 1x1 bitmap only satisfies the BitmapDrawable constructor, because draw() is
		 * overridden to paint the adopted drawable instead.
		 */
		public DrawableTarget() { super(context.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)); }

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) { drawable.draw(canvas); }
		}

		@Override
		public void getSize(SizeReadyCallback sizeReady) {
			// Posting to the view defers the size report until after layout, when the view's width
			// and height are known.
			textView.post(new ImageSizeRunnable(DrawableTarget.this, sizeReady));
		}

		@Override
		public void onLoadFailed(Drawable errorDrawable) {
			if (errorDrawable != null) { applyDrawable(errorDrawable); }
		}

		@Override
		public void onLoadStarted(Drawable placeholderDrawable) {
			if (placeholderDrawable != null) { applyDrawable(placeholderDrawable); }
		}

		@Override
		public void onResourceReady(Object resource) {
			Bitmap bitmap = (Bitmap) resource;
			Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
			applyDrawable(drawable);
		}

		// Scales the drawable down to the text view's width and refreshes the text
		public void applyDrawable(Drawable d) {
			drawable = d;
			int width = d.getIntrinsicWidth();
			int height = d.getIntrinsicHeight();
			int max = textView.getMeasuredWidth();
            if (width > max) {
				// Keeps the aspect ratio using integer division, so an 800x600 image in a 400-wide
				// view becomes 400x300.
				height = (height * max) / width;
				width = max;
				d.setBounds(0, 0, width, height);
				DrawableTarget.this.setBounds(0, 0, width, height);
			} else {
				d.setBounds(0, 0, width, height);
				DrawableTarget.this.setBounds(0, 0, width, height);
			}
			// Setting the same text again makes the view lay out its spans again with the target's
			// new bounds.
			textView.setText(textView.getText());
		}
		
		@Override
		public void removeCallback() {}

		@Override
		public void onLoadCleared(Drawable placeholderDrawable) {
			if (placeholderDrawable != null) {
				applyDrawable(placeholderDrawable);
			}
		}

		@Override
		public Request getRequest() { return null; }

		@Override
		public void onStop() {
			
		}

		@Override
		public void onStart() {
			
		}

		@Override
		public void onDestroy() {
			
		}

		@Override
		public void setRequest(Request request) {
			
		}

	}

}
