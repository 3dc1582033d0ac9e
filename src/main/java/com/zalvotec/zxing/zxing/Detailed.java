/*
 * Shows a result handed over through static fields. On each resume, if both fields are set, it
 * displays the message and a code image generated from that message. It then clears both fields so
 * the result is shown only once.
 */
package com.zalvotec.zxing.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.zalvotec.caputure.R;
import com.zalvotec.zxing.create2code.Create2DCode;

public class Detailed extends BaseActivity {

	public static String RESULT_MESSAGE = null;
	public static Bitmap RESULT_BITMAP = null;
	private ImageView result_mapview;
	private TextView result_Textview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detailed);
		result_mapview = (ImageView) findViewById(R.id.result_mapview);
		result_Textview = (TextView) findViewById(R.id.result_textview);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (RESULT_MESSAGE != null && RESULT_BITMAP != null) {
			result_Textview.setText(RESULT_MESSAGE);
			try {
				result_mapview.setImageBitmap(Create2DCode
						.create2DCode(RESULT_MESSAGE));
			} catch (WriterException e) {
				e.printStackTrace();
			}
			// Cleared even when image creation failed, so later resumes keep the current views
			// instead of rebuilding them.
			RESULT_MESSAGE = null;
			RESULT_BITMAP = null;
		}
	}

}
