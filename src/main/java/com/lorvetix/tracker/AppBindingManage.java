package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.widget.IconTextView;

import java.util.ArrayList;

/**
 * Binding management of one dealer device, opened from AppMoreInfoTabSaler (request 12289) with the
 * extras devDid, devProtocol, devName, devStatus and modelId. The right button opens AppAddBinding,
 * and the MAC addresses it returns are listed here. No request in the app stores or reads them, so
 * the list holds only what was added during this visit.
 */
public class AppBindingManage extends AppBaseActivity implements View.OnClickListener
{
	/** Rows the add screen offers at most (the code gives no number). */
	private static final int BIND_MAX = 10;
	private String devDid = "";
	private String devName = "";
	private ArrayList<String> macList = new ArrayList<>();
	private ArrayAdapter<String> macAdapter;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.app_binding_manage );
		parserBundle();
		InitWight();
	}

	private void parserBundle()
	{
		Bundle bundle = getIntent().getExtras();
		if ( bundle != null )
		{
			if ( bundle.containsKey( "devDid" ) )
			{
				devDid = bundle.getString( "devDid" );
			}
			if ( bundle.containsKey( "devName" ) )
			{
				devName = bundle.getString( "devName" );
			}
		}
	}

	private void InitWight()
	{
		TextView tv = findViewById( R.id.app_items_textView_title );
		// The device name is the title; a device without a name shows its did.
		tv.setText( devName == null || devName.equals( "" ) ? devDid : devName );
		IconTextView right = findViewById( R.id.app_items_imageButton_right );
		right.setText( getString( R.string.dev_bind_add_title ) );
		findViewById( R.id.app_items_imageButton_left ).setOnClickListener( this );
		right.setOnClickListener( this );
		ListView listView = findViewById( R.id.bind_mac_list );
		macAdapter = new ArrayAdapter<>( this, android.R.layout.simple_list_item_1, macList );
		listView.setAdapter( macAdapter );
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
				// 0x3002 (12290) is the request code of the add screen; "BINDMAX" caps its rows.
				toIntent( new Intent( this, AppAddBinding.class ).putExtra( "BINDMAX", BIND_MAX ), true, 0x3002, true );
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// AppAddBinding answers 0x2003 with the entered addresses under "BINDPUT".
		if ( requestCode == 0x3002 && resultCode == 0x2003 && data != null && data.hasExtra( "BINDPUT" ) )
		{
			macList.addAll( data.getStringArrayListExtra( "BINDPUT" ) );
			macAdapter.notifyDataSetChanged();
		}
	}
}
