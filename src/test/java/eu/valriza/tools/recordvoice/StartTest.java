/*
 * Drives the first start of MainActivity through its terms dialog into the record list, then
 * checks what the window shows and renders it to an image. The test prints the dialog's title,
 * message and three button texts, and clicks the positive button. It then walks the decor view
 * tree with collectTexts, gathering each visible non-empty TextView text, and checks the header,
 * the sort label, the file count, the file row and the record button. Finally it draws the decor
 * view onto a bitmap and writes it out as a PNG.
 */
package eu.valriza.tools.recordvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import eu.valriza.tools.recordvoice.tools.TMApplication;

/**
 * The start: MainActivity with the application of the manifest and the microphone permission
 * granted shows the terms dialog on a fresh install; after Accept it shows the record list. Prints
 * the texts of the dialog and of the window and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void startShowsRecordList() throws Exception {
        assertTrue(app instanceof TMApplication);
        // A file is made before the activity opens so the list has a row to show; the "Files=1"
        // check below expects it to be the only one.
        makeFile("note1.mp3", 0, System.currentTimeMillis());

        MainActivity activity = open().get();
        AlertDialog terms = termsDialog(activity);
        // getButton returns null for a button the dialog lacks, so this line throws if any of the
        // three buttons is missing, even though only the positive button's text is asserted.
        String[] dialogTexts = {shadowOf(terms).getTitle().toString(), shadowOf(terms).getMessage().toString(),
                terms.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString(),
                terms.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString(),
                terms.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString()};
        for (String text : dialogTexts) {
            System.out.println(text);
        }
        assertEquals("Terms of use", dialogTexts[0]);
        assertEquals("Accept", dialogTexts[2]);
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The window is read only after idle(), so the texts below reflect the state after Accept.
        idle();

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println(text);
        }
        assertTrue(texts.contains("Record Voice"));
        assertTrue(texts.contains("Name") && texts.contains("Size"));
        assertTrue(texts.contains("Date ▼"));
        assertTrue(texts.contains("Files=1   v1"));
        assertTrue(texts.contains("note1.mp3"));
        assertTrue(texts.contains("Record"));

        // createBitmap throws for a zero width or height, so this step relies on the decor view
        // having been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(true, png.length() > 0);
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE is skipped with its whole subtree, so
     * a visible child under a GONE or INVISIBLE parent is never collected.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
