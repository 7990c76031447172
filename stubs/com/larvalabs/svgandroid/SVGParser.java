// Stand-in for svg-android's SVGParser (com.larvalabs.svgandroid): the served svg-android has no
// getSVGFromResource(Resources, int) matching the app's SVG class. This small parser draws what the app's own
// res/raw play/pause SVGs hold: the <svg> size (width/height, viewBox) and <rect>/<polygon> shapes with a fill.
package com.larvalabs.svgandroid;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Records one Picture from the <svg> size, the viewBox scaling and the filled <rect> and <polygon>
 * shapes, and wraps any failure in SVGParseException. Unlike svg-android, it ignores <path>,
 * <circle> and other elements, and it ignores stroke, style and gradient attributes.
 */
public class SVGParser {

    public static SVG getSVGFromResource(Resources resources, int resId) {
        try (InputStream in = resources.openRawResource(resId)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            Picture picture = new Picture();
            Canvas canvas = null;
            RectF bounds = null;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("svg".equals(name)) {
                    float width = number(parser, "width");
                    float height = number(parser, "height");
                    bounds = new RectF(0, 0, width, height);
                    canvas = picture.beginRecording((int) Math.ceil(width), (int) Math.ceil(height));
                    String viewBox = parser.getAttributeValue(null, "viewBox");
                    if (viewBox != null) {
                        String[] v = viewBox.trim().split("[\\s,]+");
                        canvas.scale(width / Float.parseFloat(v[2]), height / Float.parseFloat(v[3]));
                        canvas.translate(-Float.parseFloat(v[0]), -Float.parseFloat(v[1]));
                    }
                } else if (canvas != null && "rect".equals(name)) {
                    paint.setColor(fill(parser));
                    float x = number(parser, "x");
                    float y = number(parser, "y");
                    canvas.drawRect(x, y, x + number(parser, "width"), y + number(parser, "height"), paint);
                } else if (canvas != null && "polygon".equals(name)) {
                    paint.setColor(fill(parser));
                    String[] p = parser.getAttributeValue(null, "points").trim().split("[\\s,]+");
                    Path path = new Path();
                    path.moveTo(Float.parseFloat(p[0]), Float.parseFloat(p[1]));
                    for (int i = 2; i + 1 < p.length; i += 2) {
                        path.lineTo(Float.parseFloat(p[i]), Float.parseFloat(p[i + 1]));
                    }
                    path.close();
                    canvas.drawPath(path, paint);
                }
            }
            if (canvas == null) {
                throw new SVGParseException(new IllegalArgumentException("no <svg> element in resource " + resId));
            }
            picture.endRecording();
            return new SVG(picture, bounds);
        } catch (SVGParseException e) {
            throw e;
        } catch (Exception e) {
            throw new SVGParseException(e);
        }
    }

    private static float number(XmlPullParser parser, String attr) {
        String value = parser.getAttributeValue(null, attr);
        return value == null ? 0f : Float.parseFloat(value.replace("px", "").trim());
    }

    private static int fill(XmlPullParser parser) {
        String value = parser.getAttributeValue(null, "fill");
        return value == null ? Color.BLACK : Color.parseColor(value);
    }
}
