/*
 * A text view that swaps its typeface for the bundled Pfont asset as soon as it is constructed.
 * The one- and two-argument constructors keep bold when the inflated typeface is bold and
 * otherwise apply the regular face. The three-argument constructor passes the current typeface's
 * style along so it is reproduced on the asset font. Each construction loads the asset again.
 */
package net.syrorio.universalradio.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PfontTextView extends AppCompatTextView {
    public PfontTextView(Context context) {
        super(context);
        applyDefaultFont();
    }

    public PfontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaultFont();
    }

    public PfontTextView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        // The style argument is the default style attribute; the typeface keeps the style that the
        // attributes gave.
        applyFont(getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
    }

    /**
     * Picks a face by whether the current typeface is bold. setTypeface with a style then
     * synthesizes any style the font file lacks, such as italic requested by the attributes.
     */
    private void applyFont(int style) {
        Typeface typefaceRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Pfont-Regular.otf");
        Typeface typefaceBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Pfont-Regular.otf");
        Typeface currentTypeface = getTypeface();
        if (currentTypeface != null && currentTypeface.getStyle() == Typeface.BOLD) {
            setTypeface(typefaceBold, style);
        } else {
            setTypeface(typefaceRegular, style);
        }
    }


    private void applyDefaultFont() {
        Typeface typefaceRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Pfont-Regular.otf");
        Typeface typefaceBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Pfont-Regular.otf");
        Typeface currentTypeface = getTypeface();
        if (currentTypeface != null && currentTypeface.getStyle() == Typeface.BOLD) {
            setTypeface(typefaceBold, Typeface.BOLD);
        } else {
            // The one-argument form applies the face with its own style and requests nothing
            // extra.
            setTypeface(typefaceRegular);
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
    }
}
