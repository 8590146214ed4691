package net.syrorio.universalradio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Typeface;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.selrino.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void pfontKeepsTheLayoutsBoldAndTakesNoStyleFromItsDefaultStyleAttribute() {
        PfontTextView bold = new PfontTextView(AppHost.app(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textStyle, "bold").build());
        assertEquals(Typeface.BOLD, bold.getTypeface().getStyle());
        PfontTextView plain = new PfontTextView(AppHost.app(), null, android.R.attr.autoCompleteTextViewStyle);
        assertEquals(Typeface.NORMAL, plain.getTypeface().getStyle());
        assertFalse(plain.getPaint().isFakeBoldText());
        assertEquals(0f, plain.getPaint().getTextSkewX(), 0);
    }

    @Test
    public void squareLayoutMeasuresItsChildToTheSquare() {
        SquareLayout square = new SquareLayout(AppHost.app());
        View child = new View(AppHost.app());
        square.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        square.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        assertEquals(200, square.getMeasuredWidth());
        assertEquals(200, child.getMeasuredWidth());
    }
}
