/*
 * Builds an Animation tree from an animation XML resource by walking it with a pull parser.
 * loadAnimation opens the parser, hands it to the recursive createAnimationFromXml and closes it
 * afterwards, turning XML or IO failures into Resources.NotFoundException. Each start tag becomes
 * one Animation, and a set tag recurses with itself as parent, so its children are added to it.
 * Every element is built from the same AttributeSet, which reads the attributes of whatever tag
 * the parser is on.
 */
package com.zensalia.rubik.view.a;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Loads an animation resource by reading its XML: the framework tags (set, alpha, scale, rotate,
 * translate) and, besides them, any Animation subclass named by its full class name that has a
 * (Context, AttributeSet) constructor. A &lt;set&gt; root gives an AnimationSet.
 */
public class ViewAnimUtils {

    public static Animation loadAnimation(Context context, int id) throws Resources.NotFoundException {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getAnimation(id);
            return createAnimationFromXml(context, parser, null, Xml.asAttributeSet(parser));
        } catch (XmlPullParserException | IOException e) {
            // The message carries the id in hex, and the parse error is kept as the cause.
            Resources.NotFoundException rnf = new Resources.NotFoundException(
                    "Can't load animation resource ID #0x" + Integer.toHexString(id));
            rnf.initCause(e);
            throw rnf;
        } finally {
            // Closed on both success and failure; parser stays null if getAnimation itself threw.
            if (parser != null) {
                parser.close();
            }
        }
    }

    private static Animation createAnimationFromXml(Context c, XmlPullParser parser, AnimationSet parent,
            AttributeSet attrs) throws XmlPullParserException, IOException {
        Animation anim = null;
        int type;
        // Depth of the enclosing tag; the loop ends at the end tag that closes it, so a nested
        // call reads exactly one set's children.
        int depth = parser.getDepth();
        // Keeps going past deeper end tags and stops at the closing tag of this level or at the
        // end of the document.
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("set")) {
                anim = new AnimationSet(c, attrs);
                // The recursive call returns after the set's end tag, so this loop resumes with
                // the set's next sibling.
                createAnimationFromXml(c, parser, (AnimationSet) anim, attrs);
            } else if (name.equals("alpha")) {
                anim = new AlphaAnimation(c, attrs);
            } else if (name.equals("scale")) {
                anim = new ScaleAnimation(c, attrs);
            } else if (name.equals("rotate")) {
                anim = new RotateAnimation(c, attrs);
            } else if (name.equals("translate")) {
                anim = new TranslateAnimation(c, attrs);
            } else {
                try {
                    // Any other tag is taken as a class name and built by reflection; a missing
                    // class or constructor, or a class that is not an Animation, ends as a
                    // RuntimeException.
                    anim = (Animation) Class.forName(name).getConstructor(Context.class, AttributeSet.class)
                            .newInstance(c, attrs);
                } catch (Exception e) {
                    throw new RuntimeException("Unknown animation name: " + name + " error:" + e.getMessage(), e);
                }
            }
            // At the top level parent is null, so nothing is added.
            if (parent != null) {
                parent.addAnimation(anim);
            }
        }
        // Returns the last animation made at this level, which for a single root element is that
        // root, or null if there were no tags.
        return anim;
    }
}
