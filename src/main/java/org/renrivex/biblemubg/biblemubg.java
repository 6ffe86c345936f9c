package org.renrivex.biblemubg;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class biblemubg extends Activity {

  private Spinner spinner;
  private Spinner spinner2;
  private ScrollView sv;
  private TextView tv;
  private float fTextSize;
  private AssetManager mngr;
  private Button backbutton;
  private Button fwdbutton;

  private SpinnerAdapter adapter;
  private SpinnerAdapter adapter2;

  // The index positions within this array must match the nomenclature of the text asset files within the app's assets directory
  private String [] aEnBooks = {"genesis","exodus","leviticus","numbers","deuteronomy","joshua","judges","ruth",
		  						"1-samuel","2-samuel","1-kings","2-kings","1-chronicles","2-chronicles","ezra","nehemiah","esther",
		  						"job","psalms","proverbs","ecclesiastes","song-of-songs","isaiah","jeremiah","lamentations",
		  						"ezekiel","daniel","hosea","joel","amos","obadiah","jonah","micah",
		  						"nahum","habakkuk","zephaniah","haggai","zechariah","malachi",
		  						"matthew","mark","luke","john","acts","romans","1-corinthians","2-corinthians",
		  						"galatians","ephesians","philippians","colossians","1-thessalonians","2-thessalonians",
		  						"1-timothy","2-timothy","titus","philemon",
		  						"hebrews","james","1-peter","2-peter","1-john","2-john","3-john","jude","revelation"};
  
  /**
   * These are the names shown in the book spinner. The selected position indexes aEnBooks and
   * aChPerBook directly, so all three arrays must keep the same order and the same 66 entries.
   */
  private String [] aMbgBooks = {"পয়দায়েশ","হিজরত",
			  						"লেবীয়","শুমারী",
			  						"দ্বিতীয় বিবরণ","ইউসা",
			  						"কাজীগণ","রূত",
			  						"১ শামুয়েল","২ শমূয়েল",
			  						"১ বাদশাহ্‌নামা","২ বাদশাহ্‌নামা",
			  						"১ খান্দাননামা","২ খান্দাননামা",
			  						"উযায়ের","নহিমিয়া",
			  						"ইষ্টের","আইয়ুব",
			  						"জবুর শরীফ","মেসাল",
			  						"হেদায়েতকারী","সোলায়মানের শীর",
			  						"ইশাইয়া","ইয়ারমিয়া",
			  						"মাতম","ইহিস্কেল",
			  						"দানিয়াল","হোসিয়া",
			  						"যোয়েল","আমোস",
			  						"ওবদিয়","ইউনুস",
			  						"মিকাহ্‌","নাহূম",
			  						"হাবাক্কুক","সফনিয়",
			  						"হগয়","জাকারিয়া",
			  						"মালাখি","মথি",
			  						"মার্ক","লূক",
			  						"ইউহোন্না","প্রেরিত",
			  						"রোমীয়","১ করিন্থীয়",
			  						"২ করিন্থীয়","গালাতীয়",
			  						"ইফিষীয়","ফিলিপীয়",
			  						"কলসীয়","১ থিষলনীকীয়",
			  						"২ থিষলনীকীয়","১ তীমথিয়",
			  						"২ তীমথিয়","তীত",
			  						"ফিলীমন","ইবরানী",
			  						"ইয়াকুব","১ পিতর",
			  						"২ পিতর","১ ইউহোন্না",
			  						"২ ইউহোন্না","৩ ইউহোন্না",
			  						"এহুদা","প্রকাশিত কালাম"};

  /**
   * Chapter counts per book, in the same order as aEnBooks and aMbgBooks. Each value is the number
   * of chapter files for that book; for example, index 0 holds 50, so the files run from
   * genesis-1.ptx to genesis-50.ptx.
   */
  private int [] aChPerBook = {50, 40, 27, 36, 34, 24, 21, 4, 31, 24, 22, 25, 29, 36, 10, 13, 10, 42, 150, 31, 12, 8,
          66, 52, 5, 48, 12, 14, 3, 9, 1, 4, 7, 3, 3, 3, 2, 14, 4, 28, 16, 24, 21, 28, 16, 16, 13, 6, 6, 4, 4, 5, 3,
          6, 4, 3, 1, 13, 5, 5, 3, 5, 1, 1, 1, 22};

  // Initial setup
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.main);

      spinner = (Spinner) findViewById(R.id.spinner);
      spinner.setPrompt("");

      // Populate the book titles in the spinner
      adapter = new SpinnerAdapter(
    	      biblemubg.this, 
    	      android.R.layout.simple_spinner_item,
    	      aMbgBooks);
      spinner.setAdapter(adapter);

      spinner2 = (Spinner) findViewById(R.id.spinner2);
      spinner2.setPrompt("");

      String[] aNumbers = new String[3]; aNumbers[0] = "1"; aNumbers[1] = "2"; aNumbers[2] = "3";

      // Populate the chapter/verse references in the spinner
      adapter2 = new SpinnerAdapter(
    	       biblemubg.this, 
    	       android.R.layout.simple_spinner_item,
    	       aNumbers);
    	spinner2.setAdapter(adapter2);

      // Setup text navigation buttons
      backbutton = (Button) findViewById(R.id.backbutton);
      fwdbutton = (Button) findViewById(R.id.fwdbutton);

      // This must run after both spinners are looked up, because it reads spinner and replaces
      // spinner2's adapter. The adapter set just above is overwritten here.
      resetChapter();
      mngr = this.getAssets();

      // Create scrolling panel
      if (froyoOrNewer()) {
          sv = new GestureScrollView(this);
      } else if (donutOrNewer()) {
          sv = new GestureScrollViewPreFroyo(this);
      } else {
          sv = new GestureScrollViewPreDonut(this);
      }

      LinearLayout layout = (LinearLayout) findViewById(R.id.outerLayout);
      layout.addView(sv);

      // Read Scripture text, for default initial view
      CharSequence csBibleText = readAsset("matthew-1.ptx", mngr);
      String sBibleText = csBibleText.toString();

      // Format first chapter accordingly; prepare formatted text for view
      tv = new TextView(this);
      // This is the unzoomed size, captured before any zoom. zoomTo multiplies it and getZoom
      // divides by it.
      fTextSize = tv.getTextSize();
      
      // SpinnerAdapter reads this field each time it renders an item. Items rendered while it is
      // still null do not get this typeface.
      face = Typeface.createFromAsset(this.getAssets(), "Lohit_14-04-2007.ttf"); 
      tv.setTypeface(face);
      tv.setGravity(Gravity.LEFT);
      tv.setBackgroundColor(Color.WHITE);
      tv.setTextColor(Color.BLACK);
      tv.setPadding(getPixelsForDp(6), 0, getPixelsForDp(6), 0);
  
      tv.setText(Html.fromHtml(sBibleText));
      // A multiplier of 1.1 adds 10% spacing between lines.
      tv.setLineSpacing(0, 1.1f);
      tv.setMovementMethod(LinkMovementMethod.getInstance()); // To make browser-links within the HTML clickable

      // Finally, display initial view
      sv.addView(tv);

      // Setup event handling - these handle clicks on the navigation buttons

      fwdbutton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View aView) {
        	  navNextChapter();
          }
      });

      backbutton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View aView) {
        	  navPrevChapter();
          }
      });

      // Setup event handling - these handle selections from the drop-down lists

      spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View v,
            int pos, long id) {
          	// The text stays hidden until navTo has loaded the new chapter and made it visible
          	// again.
          	sv.setVisibility(View.INVISIBLE); // Hide the text content of the scrollview
          	// This puts the chapter spinner back on position 0, so navTo loads chapter 1 of the
          	// new book.
          	resetChapter(); // Navigate to the first chapter as new book has been selected
          	navTo();
          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {
          }
      });

      spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View v,
            int pos, long id) {
          	sv.setVisibility(View.INVISIBLE); // Hide the text content of the scrollview
          	navTo();
          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {
          }
      });

  }

  // Reset the chapter drop down list to the first chapter, according to the currently-selected book
  private void resetChapter() {
  	// Builds one label per chapter of the selected book. At startup the book spinner is on its
  	// first entry, so 50 labels are built.
  	int iChapters = aChPerBook[spinner.getSelectedItemPosition()];
  	String[] aNumbers = new String[iChapters];

  	for (int i=1;i<=iChapters;i++) {
  		aNumbers[i-1] = banglaNumber(i);
  	}
  	
  	// Populate the chapter/verse references in the spinner
    adapter2 = new SpinnerAdapter(
  	       biblemubg.this, 
  	       android.R.layout.simple_spinner_item,
  	       aNumbers);
  	spinner2.setAdapter(adapter2);
  	spinner2.setSelection(0);
  }

  // Navigate to next chapter
  public void navNextChapter() {
  	int iChapter = getCurrentChapter()+1;
  	int iNumChapters = getNumChapters();
  	
  	// Check to see if we have reached the last chapter
  	if (iChapter>iNumChapters) iChapter = iNumChapters;

  	// Update Scripture view with new drop-down selection
  	spinner2.setSelection(iChapter-1);
  	navTo();
  }

  // Navigate to previous chapter
  public void navPrevChapter() {
  	int iChapter = getCurrentChapter()-1;

  	// Check to see if we have reached the first chapter
  	if (iChapter<1) iChapter = 1;

  	// Update Scripture view with new drop-down selection
  	spinner2.setSelection(iChapter-1);
  	navTo();
  }

  /**
   * The current zoom; 1.0 is the unzoomed size until zoomTo is first called.
   */
  private float fScale = 1.0f;
  public float getScale() {
  	return fScale;
  }
  
  // Scale text size by fNewScale
  public void zoomTo(float fNewScale) {
  	  fScale = fNewScale;
  	  tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fScale * fTextSize);
  }
  
  // Get current zoom factor
  public float getZoom() {
	  float fSize = tv.getTextSize();
	  // Returns the current size relative to the base size, so it gives 1.0 until a zoom is
	  // applied.
	  return fSize/fTextSize;
  }

  // Get current chapter from position in drop-down list
  public int getCurrentChapter() {
  	int pos = spinner2.getSelectedItemPosition();
  	return pos + 1;
  }

  // Get number of chapters in the currently-selected book
  public int getNumChapters() {
  	return aChPerBook[spinner.getSelectedItemPosition()];
  }
  
  // Detect Android 2.2.x and above
  private static boolean froyoOrNewer(){
	    // Check release version of format major, minor, micro e.g. 2.1-update1
	    return !(Build.VERSION.RELEASE.startsWith("0.")
	        || Build.VERSION.RELEASE.startsWith("1.")
	        || Build.VERSION.RELEASE.startsWith("2.0")
	        || Build.VERSION.RELEASE.startsWith("2.1"));
	}

  // Detect Android 1.6 and above
  private static boolean donutOrNewer(){
	    // Check release version of format major, minor, micro e.g. 2.1-update1
	    return !(Build.VERSION.RELEASE.startsWith("1.0")
	        || Build.VERSION.RELEASE.startsWith("1.1")
	        || Build.VERSION.RELEASE.startsWith("1.2")
	        || Build.VERSION.RELEASE.startsWith("1.3")
	        || Build.VERSION.RELEASE.startsWith("1.4")
	        || Build.VERSION.RELEASE.startsWith("1.5")
	        || Build.VERSION.RELEASE.startsWith("0."));
	}
  
  // Navigate to the chapter specified in the drop-down list. Called when either a new book is selected, or when the user browses the current book (ie. "fwd" and "backbutton" pressed)
  public void navTo() {
      // Spinner positions are zero-based and chapters are one-based, so position 0 means chapter
      // 1.
      String	sChapterNo = Integer.toString(spinner2.getSelectedItemPosition() + 1);
      String   sBookName = aEnBooks[spinner.getSelectedItemPosition()];
      // The asset name uses ASCII digits even though the spinner shows Bangla digits. For example,
      // book index 8, position 2 gives "1-samuel-3.ptx".
      String  sFile = sBookName+"-"+sChapterNo+".ptx";

      CharSequence csBibleText = readAsset(sFile, mngr);

      tv.setText("");
      
      // Scrolling up here means a new chapter always opens at its top instead of at the previous
      // scroll offset.
      sv.fullScroll(ScrollView.FOCUS_UP); // Scroll the text back to the top

      tv.setText(Html.fromHtml(csBibleText.toString()));

      sv.setVisibility(View.VISIBLE); // Show the text content of the scrollview

      int iChapter = Integer.parseInt(sChapterNo);
      int iNumChapters = getNumChapters();

      // Hide text-navigation buttons if we have reached the first or last chapter of the book
      if (iChapter <= 1) backbutton.setVisibility(View.INVISIBLE); else backbutton.setVisibility(View.VISIBLE);
      if (iChapter >= iNumChapters) fwdbutton.setVisibility(View.INVISIBLE); else fwdbutton.setVisibility(View.VISIBLE);

  }

  // Load contents of a named resource, as a character string
  public static CharSequence readAsset(String asset, AssetManager mngr) {
      BufferedReader in = null;

      try {
          in = new BufferedReader(new InputStreamReader
            (mngr.open(asset)));

          String line;
          StringBuilder buffer = new StringBuilder();

          // readLine drops line terminators, so '\n' is re-added after every line, including the
          // last one.
          while ((line = in.readLine()) != null)
            buffer.append(line).append('\n');

          // The builder itself is returned as the CharSequence; callers call toString on it.
          return buffer;

      } catch (IOException e) {
          // A missing or unreadable asset yields empty text, so the view shows a blank page
          // instead of failing.
          return "";

      } finally {
          try {
              // Closing runs on both the success path and the error path. A failure while closing
              // is ignored.
              if (in != null) in.close();
          } catch (IOException e) {
          }
      }
  }

  // Spinner adapter that renders its items with the Bangla typeface
  private class SpinnerAdapter extends ArrayAdapter<String> {
      Context context;
      /**
       * Kept alongside the ArrayAdapter so that getView and getDropDownView can index the same
       * array.
       */
      String[] items = new String[] {};

      public SpinnerAdapter(final Context context,
              final int textViewResourceId, final String[] objects) {
          super(context, textViewResourceId, objects);
          this.items = objects;
          this.context = context;
      }

      @Override
      public View getDropDownView(int position, View convertView,
              ViewGroup parent) {

          // Recycled views are reused as they are, so every call resets the text, gravity, padding
          // and typeface.
          if (convertView == null) {
              LayoutInflater inflater = LayoutInflater.from(context);
              convertView = inflater.inflate(
                      android.R.layout.simple_spinner_item, parent, false);
          }
          final TextView tv = (TextView) convertView
                  .findViewById(android.R.id.text1);
          tv.setText(items[position]);
          tv.setGravity(Gravity.LEFT);
          // Adds 6dp of padding on the right only.
          tv.setPadding(0, 0, getPixelsForDp(6), 0);
          tv.setTypeface(face);

          return convertView;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {

          if (convertView == null) {
              LayoutInflater inflater = LayoutInflater.from(context);
              convertView = inflater.inflate(
                      android.R.layout.simple_spinner_item, parent, false);
          }
          final TextView tv = (TextView) convertView
                  .findViewById(android.R.id.text1);
          tv.setText(items[position]);
          tv.setGravity(Gravity.LEFT);
          tv.setPadding(0, 0, getPixelsForDp(6), 0);
          tv.setTypeface(face);

          return convertView;
      }
  }

  private Typeface face;
  
  // Convert a number to a string of Bangla digits
  private String banglaNumber(int number) {
	  String sWord = Integer.toString(number);
	  char[] c = new char[sWord.length()];
	  
	  // Each ASCII digit is swapped for its Bangla counterpart, for example 150 becomes "১৫০".
	  // Once a character is replaced, none of the later checks match it.
	  for (int i = 0; i<sWord.length(); i++) {
		  c[i]=sWord.charAt(i);
		  if (c[i]=='0') c[i]='০';
		  if (c[i]=='1') c[i]='১';
		  if (c[i]=='2') c[i]='২';
		  if (c[i]=='3') c[i]='৩';
		  if (c[i]=='4') c[i]='৪';
		  if (c[i]=='5') c[i]='৫';
		  if (c[i]=='6') c[i]='৬';
		  if (c[i]=='7') c[i]='৭';
		  if (c[i]=='8') c[i]='৮';
		  if (c[i]=='9') c[i]='৯';
	  }
	  
	  return new String(c);
  }
  
  // Convert DPI to pixels for the current Android device
  private int getPixelsForDp(int dis_in_dp) {
      final float scale = getResources().getDisplayMetrics().density;
      // Adding 0.5 rounds to the nearest pixel instead of truncating. For example, 6dp at density
      // 0.75 is 4.5, which becomes 5 rather than 4.
      int dis_in_px = (int) (dis_in_dp * scale + 0.5f);

      return dis_in_px;
  }
  
}
