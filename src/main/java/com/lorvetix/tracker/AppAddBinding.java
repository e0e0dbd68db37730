/*
 * A screen for entering a list of MAC values, one per text box, with each added row carrying its
 * own add and remove buttons under a cap read from the BINDMAX extra. Boxes can be typed into or
 * filled from a QR scan: the scanner returns JSON whose MAC value goes into the first empty box,
 * or into a new row at the bottom. Rows are kept in parallel lists (editTextList, listIBTNAdd,
 * listIBTNDel) and as children of llContentView, all addressed by the same index. On commit, every
 * box must hold exactly 12 characters with no duplicates, and the list is returned under BINDPUT
 * with result code 0x2003.
 */
package com.lorvetix.tracker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.widget.IconTextView;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAddBinding extends AppBaseActivity implements View.OnClickListener
{
	private Button commit;
	private IconTextView right;
	private LinearLayout llContentView;
	private EditText etContent1;
	/**
	 * Entry i holds row i's add and remove buttons, aligned with editTextList. The fixed first
	 * row's remove entry is null because it has no remove button, so it can never be deleted.
	 */
	private LinkedList<ImageButton> listIBTNAdd, listIBTNDel;
	/**
	 * View id given to each created add button so the row's remove button can be placed LEFT_OF
	 * it. It starts at 1000 and advances after every row so each button gets its own id.
	 */
	private int btnIDIndex = 1000;
	/**
	 * Largest number of boxes allowed, read from the BINDMAX extra. When that extra is absent it
	 * stays 0, so every add attempt shows the limit tip.
	 */
	private int count;
	/**
	 * In row order. Index 0 is the fixed first box from the layout.
	 */
	private List<EditText> editTextList = new ArrayList<EditText>();

	/**
	 * Height in pixels given to each created box, copied from the first box. It stays 0 until an
	 * add path measures it.
	 */
	private int iETContentHeight = 0;
	/**
	 * Scale for paddings and margins, equal to the first box's height divided by 80. It stays 1
	 * until measured.
	 */
	private float fDimRatio = 1;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_add_banding );

		parserBundle();

		// initCtrl registers the first box and its add button at index 0 of each list, so later
		// inserts at index + 1 line up.
		initCtrl();
		InitWight();
	}

	private void parserBundle()
	{
		Bundle bundle = getIntent().getExtras();
		if ( bundle != null )
		{
			if ( bundle.containsKey( "BINDMAX" ) )
			{
				count = bundle.getInt( "BINDMAX" );
			}
		}
	}

	private void initCtrl()
	{
		llContentView = findViewById( R.id.content_view );

		etContent1 = findViewById( R.id.et_content1 );

		editTextList.add( etContent1 );

		listIBTNAdd = new LinkedList<ImageButton>();
		listIBTNDel = new LinkedList<ImageButton>();
		ImageButton imageButton = findViewById( R.id.ibn_add1 );
		imageButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Existing boxes, the first included, are counted against the cap; with count 3
				// and three boxes the add is refused.
				if ( editTextList.size() >= count )
				{
					showTipDlg( getString( R.string.dev_bind_list_add_max ) );
					return;
				}
				// Measured at click time, after layout, so the real height is read rather than 0.
				iETContentHeight = etContent1.getHeight();
				// Floating-point division keeps the fractional part, so a 200 px box gives 2.5.
				fDimRatio = iETContentHeight / 80f;
				// Passing the first add button inserts the new row at index 1, directly under the
				// first box.
				addContent( v, null );
			}
		} );
		listIBTNAdd.add( imageButton );
		// Placeholder keeping listIBTNDel the same length as the other lists.
		listIBTNDel.add( null );
	}

	/**
	 * Puts a scanned value into the first empty box. When no box is empty and the cap allows, it
	 * appends a new row holding the value instead.
	 */
	private void addTextValue( String strValue )
	{
		// 向编辑框中填写扫描的信息
		// 1. 查找到空闲编辑框
		boolean bFind = false;
		// The topmost empty box is filled first.
		for ( int key = 0; key < editTextList.size(); key++ )
		{
			if ( editTextList.get( key ).getText().toString().equals( "" ) )
			{
				// 找到匹配的输入框并且填写扫描到信息
				editTextList.get( key ).setText( strValue );
				bFind = true;
				break;
			}
		}
		if ( !bFind )
		{  // 没有找到匹配的编辑框添加一个临时编辑框
			if ( editTextList.size() >= count )
			{
				showTipDlg( getString( R.string.dev_bind_list_add_max ) );
				return;
			}
			// Only the first row exists, so height and ratio may not have been measured yet; once
			// extra rows exist, an earlier add has already set them.
			if ( listIBTNAdd.size() == 1 )
			{
				iETContentHeight = etContent1.getHeight();
				fDimRatio = iETContentHeight / 80f;
			}
			// Using the last add button inserts after the current last row, which appends the new
			// row at the bottom.
			addContent( listIBTNAdd.get( listIBTNAdd.size() - 1 ), strValue );
		}

	}

	//初始化控件
	private void InitWight()
	{
		right = findViewById( R.id.app_items_imageButton_right );
		TextView tv = findViewById( R.id.app_items_textView_title );
		tv.setText( getString( R.string.dev_bind_add_title ) );
		commit = findViewById( R.id.button_commit );
		right.setText( getString( R.string.QR_code ) );
		findViewById( R.id.app_items_imageButton_left ).setOnClickListener( this );
		right.setOnClickListener( this );
		commit.setOnClickListener( this );
	}

	/**
	 * Inserts a new row directly below the row whose add button is oView, finding that button by
	 * identity in listIBTNAdd; if it is not found, nothing is built. For example, with rows 0 and
	 * 1, clicking row 0's add button puts the new row at index 1 and shifts the old row 1 to index
	 * 2, both in each list and in llContentView.
	 */
	private void addContent( View oView, String value )
	{
		if ( oView == null )
		{
			return;
		}
		int ibtnIndex = -1;
		for ( int i = 0; i < listIBTNAdd.size(); i++ )
		{
			if ( listIBTNAdd.get( i ) == oView )
			{
				ibtnIndex = i;
				break;
			}
		}

		if ( ibtnIndex >= 0 )
		{
			LinearLayout linearLayout = new LinearLayout( this );
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
			// Spacing scales with fDimRatio: with a ratio of 2.5, 5 * 2.5 = 12.5 is cast down to
			// 12 px.
			params.setMargins( 0, (int) ( fDimRatio * 5 ), 0, 0 );
			linearLayout.setLayoutParams( params );
			linearLayout.setBackground( getDrawable(R.drawable.drawwble_gray ) );
			linearLayout.setPadding( (int) ( fDimRatio * 5 ), (int) ( fDimRatio * 5 ), (int) ( fDimRatio * 5 ), (int) ( fDimRatio * 5 ) );
			linearLayout.setOrientation( LinearLayout.VERTICAL );

			EditText etContent = new EditText( this );
			// Uses the first box's measured height so new boxes match it.
			etContent.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, iETContentHeight ) );
			etContent.setBackgroundColor( Color.argb( 255, 255, 255, 255 ) );
			etContent.setGravity( Gravity.LEFT );
			etContent.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE );
			etContent.setPadding( (int) ( fDimRatio * 5 ), 0, 0, 0 );
			etContent.setTextSize( 16 );
			etContent.setHint( "MAC" );
			if ( value != null )
			{
				etContent.setText( value );
			}
			// Inserted at the same index used below for both button lists and the container.
			editTextList.add( ibtnIndex + 1, etContent );
			linearLayout.addView( etContent );

			RelativeLayout relativeLayout = new RelativeLayout( this );
			RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
			relativeLayout.setPadding( 0, (int) ( fDimRatio * 5 ), 0, 0 );
			relativeLayout.setLayoutParams( rparams );

			ImageButton imageButton = new ImageButton( this );
			RelativeLayout.LayoutParams imageButtonparams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
			imageButtonparams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
			imageButton.setLayoutParams( imageButtonparams );
			imageButton.setBackgroundResource( R.mipmap.ic_add );
			// The id is needed for the LEFT_OF rule on the remove button below.
			imageButton.setId( btnIDIndex );
			imageButton.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					// The cap applies to every add button, including the first row's.
					if ( editTextList.size() < count )
					{
						addContent( v, null );
					}
					else
					{
						showTipDlg( getString( R.string.dev_bind_list_add_max ) );
					}
				}
			} );
			relativeLayout.addView( imageButton );
			listIBTNAdd.add( ibtnIndex + 1, imageButton );

			ImageButton imageButton2 = new ImageButton( this );
			imageButton2.setBackgroundResource( R.mipmap.ic_remove );
			RelativeLayout.LayoutParams imageButton2params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
			imageButton2params.setMargins( 0, 0, (int) ( fDimRatio * 20 ), 0 );
			// Places the remove button to the left of this row's add button, 20 * fDimRatio px
			// away, which is 50 px at a ratio of 2.5.
			imageButton2params.addRule( RelativeLayout.LEFT_OF, btnIDIndex );
			imageButton2.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					deleteContent( v );
				}
			} );
			relativeLayout.addView( imageButton2, imageButton2params );
			listIBTNDel.add( ibtnIndex + 1, imageButton2 );
			linearLayout.addView( relativeLayout );
			// Same index as the list inserts above, so child i of llContentView is row i.
			llContentView.addView( linearLayout, ibtnIndex + 1 );
			btnIDIndex++;
		}
	}

	/**
	 * Removes the row whose remove button is oView, found by identity in listIBTNDel. Index 0
	 * holds null, so the first row never matches.
	 */
	private void deleteContent( View oView )
	{
		if ( oView == null )
		{
			return;
		}
		int ibtnIndex = -1;
		for ( int i = 0; i < listIBTNDel.size(); i++ )
		{
			if ( listIBTNDel.get( i ) == oView )
			{
				ibtnIndex = i;
				break;
			}
		}
		if ( ibtnIndex >= 0 )
		{
			// The same index is removed from every structure so they stay aligned.
			listIBTNAdd.remove( ibtnIndex );
			listIBTNDel.remove( ibtnIndex );
			editTextList.remove( ibtnIndex );
			llContentView.removeViewAt( ibtnIndex );
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// 1323 is the request code launchBarCodeCarmer uses to start the scanner; other results
		// are ignored.
		switch ( requestCode )
		{
			case 1323:
				procOnResult( resultCode, data );
				break;
			default:
				break;
		}
	}

	/**
	 * Acts only on RESULT_OK. The scan text must be a JSON object with a MAC key, whose value goes
	 * to addTextValue. Missing data or an empty result shows the scan error tip, while text that
	 * is not valid JSON only prints a stack trace with no tip.
	 */
	private void procOnResult( int resultCode, Intent data )
	{
		if ( Activity.RESULT_OK == resultCode )
		{
			if ( null == data )
			{
				showTipDlg( getString( R.string.str_dev_register_err_scan_data_null ) );
			}
			else
			{
				String strResult = "";
				if ( data.hasExtra( "scan_result" ) )
				{
					strResult = data.getStringExtra( "scan_result" );
				}
				if ( strResult.equals( "" ) )
				{
					showTipDlg( getString( R.string.str_dev_register_err_scan_data_null ) );
				}
				else
				{
					try
					{
						JSONObject jsonScan = new JSONObject( strResult );
						if ( !jsonScan.has( "MAC" ) )
						{
							showTipDlg( getString( R.string.str_dev_register_err_scan_data_imei_null ) );
						}
						else if ( jsonScan.has( "MAC" ) )
						{
							String strImei = jsonScan.getString( "MAC" );
							addTextValue( strImei );
						}
					}
					catch ( JSONException e )
					{
						e.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	public void onClick( View v )
	{
		switch ( v.getId() )
		{
			case R.id.app_items_imageButton_left:
				toExit( 0, null, true );
				break;
			case R.id.app_items_imageButton_right:
				// Runtime permission checks exist only from API 23; below that the scanner starts
				// directly.
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
				{
					if ( PackageManager.PERMISSION_GRANTED != checkSelfPermission( Manifest.permission.CAMERA ) )
					{
						// When the camera permission is missing, this click only requests it with
						// code 0x01 and does not start the scanner.
						requestPermissions( new String[]{Manifest.permission.CAMERA}, 0x01 );
					}
					else
					{
						launchBarCodeCarmer();
					}
				}
				else
				{
					launchBarCodeCarmer();
				}
				break;
			case R.id.button_commit:

				OnSubmit();
				break;
			default:
				break;
		}
	}

	/**
	 * Every box, empty ones included, must hold exactly 12 characters, and length is the only
	 * check on its content. The first failing box shows a tip and stops the loop. If all pass and
	 * ISREPEAT finds no duplicates, the values are returned in row order.
	 */
	private void OnSubmit()
	{
		ArrayList<String> listDid = new ArrayList<>();
		boolean bUnRegularMac = false;
		for ( int key = 0; key < editTextList.size(); key++ )
		{
			if ( editTextList.get( key ).getText().toString().length() != 12 )
			{
				bUnRegularMac = true;
				showTipDlg( getString( R.string.dev_bind_add_title_edit ) );
				break;
			}
			else
			{
				listDid.add( editTextList.get( key ).getText().toString() );
			}
		}

		if ( !bUnRegularMac )
		{
			if ( ISREPEAT( listDid ) )
			{
				Intent returnintent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList( "BINDPUT", listDid );
				returnintent.putExtras( bundle );
				toExit( 0x2003, returnintent, true );
			}
			else
			{
				showTipDlg( getString( R.string.dev_bind_list_repetition ) );
			}
		}
	}

	//判断是否有重复的mac id 存在
	private boolean ISREPEAT( ArrayList<String> list )
	{
		// Returns true only when the list is non-empty and has no duplicates, comparing its size
		// with the size of its distinct elements. For example, [A, B, A] has 2 distinct of 3,
		// giving false.
		if ( list.size() > 0 )
		{
			List<String> duplist = list.stream().distinct().collect( Collectors.toList() );
			if ( list.size() == duplist.size() )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts the scanner with request code 1323, which onActivityResult routes into procOnResult.
	 */
	private void launchBarCodeCarmer()
	{
		Intent oIntent = new Intent( AppAddBinding.this, CaptureActivity.class );
		toIntent( oIntent, true, 1323, true );
	}
}
