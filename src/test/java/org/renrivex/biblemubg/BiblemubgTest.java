/*
 * Tests for the biblemubg Activity, run under Robolectric. Each test builds the Activity with
 * start(), then reads the book and chapter spinners, the back and forward buttons, and the text
 * panel, which is the fifth child of outerLayout. Selection changes are delivered through the main
 * looper, so tests call idle() before checking their effects. Gestures are made from synthetic
 * MotionEvents sent to the panel's dispatchTouchEvent. They check swipes, pinch and double-tap on
 * each panel class chosen by the reported Android release, and they check link taps.
 */
package org.renrivex.biblemubg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class BiblemubgTest {

  /**
   * Set by start() and read by every helper, so each test must call start() first. Calling start()
   * again replaces it with a new Activity, which the release-switching tests rely on.
   */
  private biblemubg app;

  private void start() {
    app = Robolectric.buildActivity(biblemubg.class).setup().get();
    // Drains posted work so that the initial spinner selection has filled the chapter list and the
    // text before any assertion runs.
    idle();
  }

  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private Spinner books() {
    return (Spinner) app.findViewById(R.id.spinner);
  }

  private Spinner chapters() {
    return (Spinner) app.findViewById(R.id.spinner2);
  }

  private ScrollView panel() {
    // Found by position, so any change to the child order of outerLayout breaks every helper that
    // uses the panel.
    return (ScrollView) ((ViewGroup) app.findViewById(R.id.outerLayout)).getChildAt(4);
  }

  private TextView text() {
    return (TextView) panel().getChildAt(0);
  }

  private boolean visible(int id) {
    return app.findViewById(id).getVisibility() == View.VISIBLE;
  }

  // The heading of the chapter shown, and whether back and forward are visible
  private void assertShown(String heading, boolean back, boolean fwd) {
    // The first argument is the failure message, so a mismatch prints the whole displayed text.
    assertTrue(text().getText().toString(), text().getText().toString().startsWith(heading + "\n"));
    assertEquals(back, visible(R.id.backbutton));
    assertEquals(fwd, visible(R.id.fwdbutton));
  }

  /**
   * xy holds one x,y pair per pointer, and pointer i gets id i. down is the start time shared by
   * every event of one gesture; at is this event's own time.
   */
  private void touch(int action, long down, long at, float... xy) {
    int n = xy.length / 2;
    MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
    for (int i = 0; i < n; i++) {
      props[i] = new MotionEvent.PointerProperties();
      props[i].id = i;
      props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    // The trailing arguments are meta state, button state, x and y precision, device id, edge
    // flags, source and flags, all zero except the precisions, which are 1.
    panel().dispatchTouchEvent(MotionEvent.obtain(down, at, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
  }

  // A one-finger stroke on the text panel from (x0, y0) to (x1, y1) in 100 ms
  private void fling(float x0, float y0, float x1, float y1) {
    // Example: fling(250, 10, 50, 20) moves through (150, 15) to (50, 20), which is 200 px of
    // horizontal travel and 10 px of vertical travel within 100 ms.
    long t = SystemClock.uptimeMillis();
    touch(MotionEvent.ACTION_DOWN, t, t, x0, y0);
    touch(MotionEvent.ACTION_MOVE, t, t + 50, (x0 + x1) / 2, (y0 + y1) / 2);
    touch(MotionEvent.ACTION_MOVE, t, t + 100, x1, y1);
    touch(MotionEvent.ACTION_UP, t, t + 100, x1, y1);
  }

  private void doubleTap() {
    long t = SystemClock.uptimeMillis();
    touch(MotionEvent.ACTION_DOWN, t, t, 100, 10);
    touch(MotionEvent.ACTION_UP, t, t + 50, 100, 10);
    // The second tap starts 150 ms after the first, as a new gesture with its own down time.
    touch(MotionEvent.ACTION_DOWN, t + 150, t + 150, 100, 10);
    touch(MotionEvent.ACTION_UP, t + 150, t + 200, 100, 10);
    // Advancing the clock by one second lets any delayed tap handling run before the caller
    // asserts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  @Test
  public void startShowsGenesisOneInBangla() {
    start();
    assertEquals(66, books().getCount());
    assertEquals("পয়দায়েশ", books().getSelectedItem());
    assertEquals(50, chapters().getCount());
    assertEquals("১", chapters().getItemAtPosition(0));
    assertEquals("৫০", chapters().getItemAtPosition(49));
    assertEquals(0, chapters().getSelectedItemPosition());
    assertShown("পয়দায়েশ ১", false, true);
    assertEquals("Lohit_14-04-2007.ttf", shadowOf(text().getTypeface()).getFontDescription().getFamilyName());
    assertTrue(panel() instanceof GestureScrollView);
  }

  @Test
  public void pickingABookShowsItsFirstChapter() {
    start();
    // Moving to chapter 2 first proves that the later book change resets the chapter to position
    // 0.
    chapters().setSelection(1);
    idle();
    books().setSelection(39);
    idle();
    assertEquals(28, chapters().getCount());
    assertEquals("২৮", chapters().getItemAtPosition(27));
    assertEquals(0, chapters().getSelectedItemPosition());
    assertShown("মথি ১", false, true);

    books().setSelection(30); // a book of one chapter
    idle();
    assertEquals(1, chapters().getCount());
    assertShown("ওবদিয় ১", false, false);
  }

  @Test
  public void pickingAChapterShowsIt() {
    start();
    chapters().setSelection(1);
    idle();
    assertShown("পয়দায়েশ ২", true, true);
  }

  @Test
  public void backAndForwardStopAtTheEnds() {
    start();
    // The click handlers update the view at once, so no idle() is needed before asserting.
    app.findViewById(R.id.fwdbutton).performClick();
    assertShown("পয়দায়েশ ২", true, true);
    app.findViewById(R.id.backbutton).performClick();
    // The first back press reaches chapter 1; the second must change nothing.
    app.findViewById(R.id.backbutton).performClick();
    assertShown("পয়দায়েশ ১", false, true);
    assertEquals(0, chapters().getSelectedItemPosition());

    chapters().setSelection(49);
    idle();
    // At the last position, forward must leave the selection at 49.
    app.findViewById(R.id.fwdbutton).performClick();
    assertEquals(49, chapters().getSelectedItemPosition());
  }

  @Test
  public void missingChapterShowsABlankPage() {
    start();
    chapters().setSelection(49); // genesis-50.ptx is not shipped
    idle();
    assertEquals("", text().getText().toString());
    assertTrue(visible(R.id.backbutton));
    assertFalse(visible(R.id.fwdbutton));
  }

  private void assertSwipes() {
    // Assumes the current chapter is at position 0 and leaves it there when all checks pass.
    fling(250, 10, 50, 20); // leftward: next
    assertEquals(1, chapters().getSelectedItemPosition());
    fling(50, 10, 250, 20); // rightward: previous
    assertEquals(0, chapters().getSelectedItemPosition());
    // The horizontal travel is still 200 px, but the vertical travel of 390 px must cause the
    // stroke to be ignored.
    fling(250, 10, 50, 400); // too much vertical movement
    assertEquals(0, chapters().getSelectedItemPosition());
  }

  @Test
  public void swipesChangeChapterOnEveryView() {
    start();
    assertSwipes();

    // Changing the reported release makes the next start() build a different panel class.
    ShadowBuild.setVersionRelease("2.1");
    start();
    assertTrue(panel() instanceof GestureScrollViewPreFroyo);
    assertSwipes();

    ShadowBuild.setVersionRelease("1.5");
    start();
    assertTrue(panel() instanceof GestureScrollViewPreDonut);
    assertSwipes();
  }

  @Test
  public void pinchScalesTextWithinLimits() {
    start();
    float base = text().getTextSize();
    long t = SystemClock.uptimeMillis();
    touch(MotionEvent.ACTION_DOWN, t, t, 110, 10);
    // The second finger goes down as pointer index 1, shifted into the action bits. The span
    // between the two fingers starts at about 141 px, then widens to about 283 px and then about
    // 368 px, so the scale must rise above 1.
    touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t, t + 10, 110, 10, 210, 110);
    touch(MotionEvent.ACTION_MOVE, t, t + 20, 60, 10, 260, 210);
    touch(MotionEvent.ACTION_MOVE, t, t + 30, 30, 10, 290, 270);
    assertTrue(app.getScale() > 1.0f);
    assertTrue(text().getTextSize() > base);

    // A span of thousands of pixels must leave the scale at the upper bound of 4.0.
    touch(MotionEvent.ACTION_MOVE, t, t + 40, -2000, 10, 2000, 4000);
    assertEquals(4.0f, app.getScale(), 0.0f);
    // A span of about 191 px after that huge one must bring the scale down to the lower bound of
    // 0.5.
    touch(MotionEvent.ACTION_MOVE, t, t + 50, 100, 10, 120, 200);
    assertEquals(0.5f, app.getScale(), 0.0f);
  }

  @Test
  @Config(qualifiers = "hdpi")
  public void doubleTapTogglesZoomOnOlderViews() {
    // Each pass restarts at scale 1 under a new release, so both older panel classes are checked.
    for (String release : new String[] {"2.1", "1.5"}) {
      ShadowBuild.setVersionRelease(release);
      start();
      float base = text().getTextSize();
      doubleTap();
      assertEquals(2.0f, app.getScale(), 0.0f);
      // Text size is a float derived from the scale, so it is compared with a small tolerance.
      assertEquals(2 * base, text().getTextSize(), 0.01f);
      doubleTap();
      assertEquals(1.0f, app.getScale(), 0.0f);
      assertEquals(base, text().getTextSize(), 0.01f);
    }
  }

  @Test
  public void tappingALinkOpensIt() {
    start(); // the heading of genesis-1.ptx links to https://example.org/
    Layout layout = text().getLayout();
    float x = text().getTotalPaddingLeft() + layout.getPrimaryHorizontal(1);
    float y = text().getTotalPaddingTop() + layout.getLineBottom(0) / 2f;
    long t = SystemClock.uptimeMillis();
    touch(MotionEvent.ACTION_DOWN, t, t, x, y);
    touch(MotionEvent.ACTION_UP, t, t + 50, x, y);
    idle();

    // Returns the Intent the Activity tried to start; it is null if the tap started nothing.
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("https://example.org/", intent.getDataString());
  }
}
