package app.vpn;

import com.bumptech.glide.request.target.SizeReadyCallback;

// Reports the text view's size to the image loader once it has been laid out
public final class ImageSizeRunnable implements Runnable {
	public final HtmlImageGetter.DrawableTarget target;
	public final SizeReadyCallback callback;
	public ImageSizeRunnable(HtmlImageGetter.DrawableTarget target, SizeReadyCallback callback) {
		this.target = target;
		this.callback = callback;
	}

	@Override
	public void run() {
		// Runs posted to the text view so the size is read after layout.
		int width = target.getter.textView.getWidth();
		int height = target.getter.textView.getHeight();
		callback.onSizeReady(width, height);
	}
}
