/*
 * Single-argument callback with two unrelated behaviors selected by mode. Mode 0 passes a Context,
 * seven states and the Map argument to GuardianTabKt.handleResultMap. Every other mode treats the
 * argument as a q1.d_2 and draws on it: a square box in the current colors, then a three-point
 * polyline cut to a length set by a state value. The two modes cast the same slots to different
 * types.
 */
package io.github.ixveren.jiarenxia.guardian.ui;

import android.content.Context;

import java.util.Map;

import app.ui.layout.r0_2;

public final class GuardianTabRenderer implements n5.c_2 {
    public final int mode;
    public final Object context;
    public final r0.l2_2 startColor;
    public final Object strokeWidth;
    public final r0.l2_2 endColor;
    public final r0.l2_2 scale;
    public final r0.l2_2 fraction;
    public final Object state;
    public final Object drawState;

    public GuardianTabRenderer(Object context, r0.l2_2 startColor, Object strokeWidth, r0.l2_2 endColor, r0.l2_2 scale, r0.l2_2 fraction, Object state, Object drawState, int mode) {
        this.mode = mode;
        this.context = context;
        this.startColor = startColor;
        this.strokeWidth = strokeWidth;
        this.endColor = endColor;
        this.scale = scale;
        this.fraction = fraction;
        this.state = state;
        this.drawState = drawState;
    }

    @Override // n5.c_2
    public final Object b(Object arg) {
        switch (this.mode) {
            case 0:
                // Mode 0 needs startColor, endColor, scale and fraction to hold r0.y0_2 instances
                // even though they are declared r0.l2_2, or these casts throw.
                return GuardianTabKt.handleResultMap((Context)this.context, (r0.y0_2)this.startColor, (r0.y0_2)this.strokeWidth, (r0.y0_2)this.endColor, (r0.y0_2)this.scale, (r0.y0_2)this.fraction, (r0.y0_2)this.state, (r0.y0_2)this.drawState, (Map)arg);
            default:
                {
                    r0.l2_2 boxColorState = (r0.l2_2)this.context;
                    q1.h_2 stroke = (q1.h_2)this.strokeWidth;
                    q1.h_2 checkStroke = (q1.h_2)this.state;
                    o0.m0 drawingCache = (o0.m0)this.drawState;
                    q1.d_2 onDrawBehind = (q1.d_2)arg;
                    long boxColor = ((o1.r_2)boxColorState.getValue()).a;
                    long borderColor = ((o1.r_2)this.startColor.getValue()).a;
                    float radius = onDrawBehind.B(r0_2.c);
                    float halfStroke = stroke.a / 2.0f;
                    // The high 32 bits of d() are read as a float and used for both sides, so the
                    // box is square.
                    float max = Float.intBitsToFloat((int)(onDrawBehind.d() >> 32));
                    q1.g_2 fill = q1.g_2.a;
                    // Each pair of floats is packed into one long, with the first value in the
                    // high half. With stroke.a 2, max 20 and radius 4, the first branch gives one
                    // shape 20 by 20 with corner 4. The else branch fills from offset 2, 16 wide,
                    // with corner 2 (clamped at 0). It then draws the border from offset 1, 18
                    // wide, with corner 3.
                    if (o1.r_2.c(boxColor, borderColor)) {
                        q1.d_2.f0(onDrawBehind, boxColor, 0L, (Float.floatToRawIntBits(max) & 0xffffffffL) | ((long)Float.floatToRawIntBits(max) << 32), (Float.floatToRawIntBits(radius) & 0xffffffffL) | ((long)Float.floatToRawIntBits(radius) << 32), fill, 226);
                    }
                    else {
                        q1.d_2.f0(onDrawBehind, boxColor, (Float.floatToRawIntBits(stroke.a) & 0xffffffffL) | ((long)Float.floatToRawIntBits(stroke.a) << 32), (Float.floatToRawIntBits(max - 2 * stroke.a) & 0xffffffffL) | ((long)Float.floatToRawIntBits(max - 2 * stroke.a) << 32), (Float.floatToRawIntBits(Math.max(0.0f, radius - stroke.a)) & 0xffffffffL) | ((long)Float.floatToRawIntBits(Math.max(0.0f, radius - stroke.a)) << 32), fill, 224);
                        q1.d_2.f0(onDrawBehind, borderColor, (Float.floatToRawIntBits(halfStroke) & 0xffffffffL) | ((long)Float.floatToRawIntBits(halfStroke) << 32), (Float.floatToRawIntBits(max - stroke.a) & 0xffffffffL) | ((long)Float.floatToRawIntBits(max - stroke.a) << 32), (Float.floatToRawIntBits(radius - halfStroke) & 0xffffffffL) | ((long)Float.floatToRawIntBits(radius - halfStroke) << 32), stroke, 224);
                    }
                    long value2 = ((o1.r_2)this.endColor.getValue()).a;
                    final float checkFraction = ((Number)this.scale.getValue()).floatValue();
                    final float crossCenter = ((Number)this.fraction.getValue()).floatValue();
                    final float width = Float.intBitsToFloat((int)(onDrawBehind.d() >> 32));
                    // All four coordinates come from p5.a_2.O with crossCenter and are scaled by
                    // width; horizontally the polyline spans 0.2 to 0.8 of width.
                    final float crossX = p5.a_2.O(0.4f, 0.5f, crossCenter) * width;
                    final float crossY = p5.a_2.O(0.7f, 0.5f, crossCenter) * width;
                    final float leftY = p5.a_2.O(0.5f, 0.5f, crossCenter) * width;
                    final float rightY = p5.a_2.O(0.3f, 0.5f, crossCenter) * width;
                    // The path objects in drawingCache are reused on every draw, and g() is called
                    // on each before it gets new content.
                    drawingCache.a.g();
                    final o1.h_2 path = drawingCache.a;
                    path.a.moveTo(0.2f * width, leftY);
                    path.a.lineTo(crossX, crossY);
                    path.a.lineTo(0.8f * width, rightY);
                    o1.i_2 pathMeasure = drawingCache.b;
                    pathMeasure.a.setPath((path != null) ? path.a : null, false);
                    final o1.h_2 path2 = drawingCache.c;
                    path2.g();
                    // The measured part ends at the full length times checkFraction; on a 100-unit
                    // path, checkFraction 0.25 puts the end at 25.
                    pathMeasure.a(0.0f, pathMeasure.a.getLength() * checkFraction, path2);
                    q1.d_2.R(onDrawBehind, drawingCache.c, value2, checkStroke, 52);
                    return z4.m_2.a;
                }
        }
    }
}
