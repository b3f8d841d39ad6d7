/*
 * Draws one horizontal dashed line across the view's full width at a fixed 10 pixels from the top.
 * Color, stroke width, dash length and gap length come from the DashedLinesView XML attributes,
 * and the field defaults are kept when an attribute is missing.
 */
package com.evdatra.hydra.buyer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.evdatra.hydra.buyer.R;

public class DashedLinesView extends View {
    
    private int lineColor = Color.GRAY;
    private int lineWidth = 1;
    /**
     * Length of each drawn dash, in pixels.
     */
    private int segmentWidth = 5;
    /**
     * Length of the gap between dashes, in pixels.
     */
    private int particle = 5;

    public DashedLinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The typed array must be recycled once the values are read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DashedLinesView);
        lineColor = ta.getColor(R.styleable.DashedLinesView_lineColor, lineColor);
        lineWidth = ta.getInt(R.styleable.DashedLinesView_lineWidth, lineWidth);
        particle = ta.getInt(R.styleable.DashedLinesView_particle, particle);
        segmentWidth = ta.getInt(R.styleable.DashedLinesView_segmentWidth, segmentWidth);
        ta.recycle();
    }
    
   

    
    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	Paint paint = new Paint();
    	paint.setStyle(Style.STROKE);
    	paint.setStrokeWidth(lineWidth);
    	paint.setColor(lineColor);

    	Path path = new Path();
    	// The y position is fixed at 10 whatever the view's height, so a view shorter than 10 plus
    	// half the stroke clips the line.
    	path.moveTo(0, 10);
    	path.lineTo(this.getWidth(),10);
    	
        // The intervals are {dash, gap}, and the phase of 1 shifts the start. With the defaults 5
        // and 5 the pattern repeats every 10 pixels, and the first dash is 4 pixels long.
        PathEffect effects = new DashPathEffect(new float[]{segmentWidth,particle}, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);

    }
}
