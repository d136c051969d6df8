/*
 * Static holders for a hints flag, a position counter and references to views, shared by any code
 * that assigns them; nothing here sets the view fields.
 */
package com.cysanex.constants;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class TouchbaseHintsConstant {
	/*Common Hints Process*/
	public static	boolean showHints = false;
	public static int viewPosition = 0;
	
	/*Common Hints Fields*/
	public static TextView lblPdfTitle;
	public static LinearLayout pdfContainer;
	public static ToggleButton btnCheckListPdf;
	
	public static TextView galleryTitle;
	public static ImageView slideShowImage;
	public static Button btnGalleryForward;
}
