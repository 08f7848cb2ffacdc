/*
 * Draws a horizontal line across the full canvas width, at the vertical middle of its line, in
 * place of the text it covers.
 */
package app.vpn;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public final class HorizontalRuleSpan extends ReplacementSpan {

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// The span takes no horizontal space, so the covered text adds no width to the line.
		return 0;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3f);
		int middle = (top + bottom ) / 2;
		canvas.drawLine(0, middle, canvas.getWidth(), middle, paint);
	}

}
