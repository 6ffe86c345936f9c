/*
 * Builds the Activity under Robolectric and drains the main looper. It then prints the selected
 * book and chapter with their counts, whether back and forward are visible, and the panel's text,
 * and it asserts nothing.
 */
package org.renrivex.biblemubg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric, the host, starts the Activity and this prints what its screen shows.
 * Run with the README's start command; a plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

  @Test
  public void start() {
    biblemubg app = Robolectric.buildActivity(biblemubg.class).setup().get();
    // Without draining the looper, the selection callbacks have not yet run, and the chapter list
    // and text are not filled.
    shadowOf(Looper.getMainLooper()).idle();
    Spinner books = (Spinner) app.findViewById(R.id.spinner);
    Spinner chapters = (Spinner) app.findViewById(R.id.spinner2);
    System.out.println("Book: " + books.getSelectedItem() + " (" + books.getCount() + " books)");
    System.out.println("Chapter: " + chapters.getSelectedItem() + " (" + chapters.getCount() + " chapters)");
    System.out.println("Back visible: " + (app.findViewById(R.id.backbutton).getVisibility() == View.VISIBLE));
    System.out.println("Forward visible: " + (app.findViewById(R.id.fwdbutton).getVisibility() == View.VISIBLE));
    // The panel is taken by position as child 4 of outerLayout, and its first child is the text
    // view.
    ViewGroup panel = (ViewGroup) ((ViewGroup) app.findViewById(R.id.outerLayout)).getChildAt(4);
    System.out.println("Text: " + ((TextView) panel.getChildAt(0)).getText());
  }
}
