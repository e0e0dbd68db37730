/*
 * Lets the user pick a device's vehicle type from a grid of 17 icon and name pairs and sends it
 * with command "15". The type already set arrives 1-based as "devCarType" and is kept in
 * m_iOptCarType, while m_iCarTypeItem holds the 0-based grid selection. Each query or set stores
 * in m_szCmdRsp the text a successful reply must contain. onHttpFinish checks the reply against it
 * and, after a query, reads the type back. Leaving returns m_iOptCarType to AppMoreInfoTab, so
 * only a type passed in or confirmed by the device goes back.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AssignedCarTypeAdapter;
import com.welveTo.BaseCmdCacheActivity;
import com.util.CarType;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppMoreInfoTabOptCarType extends BaseCmdCacheActivity
{

    /**
     * Icon and name arrays are parallel and of equal length, and entry i is car type code i + 1.
     */
    public static final int[] carIconsRes =
        new int[] { R.mipmap.car_type_01, R.mipmap.car_type_02, R.mipmap.car_type_03,
                    R.mipmap.car_type_04, R.mipmap.car_type_05, R.mipmap.car_type_06,
                    R.mipmap.car_type_07, R.mipmap.car_type_08, R.mipmap.car_type_09,
                    R.mipmap.car_type_0a, R.mipmap.car_type_0b, R.mipmap.car_type_0c,
                    R.mipmap.car_type_0d, R.mipmap.car_type_0e, R.mipmap.car_type_0f,
                    R.mipmap.car_type_10, R.mipmap.car_type_11 };

    public static final int[] carNamesRes = new int[] { R.string.car_type_01, R.string.car_type_02,
                                                        R.string.car_type_03, R.string.car_type_04,
                                                        R.string.car_type_05, R.string.car_type_06,
                                                        R.string.car_type_07, R.string.car_type_08,
                                                        R.string.car_type_09, R.string.car_type_0a,
                                                        R.string.car_type_0b, R.string.car_type_0c,
                                                        R.string.car_type_0d, R.string.car_type_0e,
                                                        R.string.car_type_0f, R.string.car_type_10,
                                                        R.string.car_type_11 };

    // 按钮事件监听
    private View.OnClickListener m_onClick = view -> procOnClick(view);
    /**
     * m_iOptCarType is the 1-based type last received or confirmed, with 0 or less meaning none;
     * m_iCarTypeItem is the 0-based grid choice, with -1 meaning nothing picked.
     */
    public int m_iOptCarType = -1;
    public int m_iCarTypeItem = -1;
    /**
     * Expected reply text for the pending request, set by doSend or doQuery before sending.
     */
    private String m_szCmdRsp = "";
    // 标题
    private IconTextView m_btnLeft = null;
    private IconTextView m_btnRight = null;
    // 提交
    private Button m_btnCommit = null;
    private GridView m_gv = null;
    private AssignedCarTypeAdapter m_adapter = null;

    private final String TAG = AppMoreInfoTabOptCarType.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_more_info_tab_opt_sub_car_type);
        parserBundle();
        initWidget();
    }

    @Override
    protected void sure2Exit() {}

    @Override
    protected void netStart() {}

    @Override
    protected void netFinish()
    {
        // netFinish also goes to onHttpFinish, so every reply is handled in one place.
        onHttpFinish();
    }

    @Override
    protected void netRetry() {}

    @Override
    protected void noCache()
    {
        // Without cache, the type is queried from the device.
        doQuery();
    }

    @Override
    protected void hadCache() {}

    @Override
    protected void netSuccess(Object response)
    {
        Log.i(TAG, (String) response);
        // The reply is kept with CMD_HEAD in front, as the base does, so a query's prefix is found
        // past index 0.
        m_szResponse = CMD_HEAD + response;
        onHttpFinish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        Log.i(TAG, "onKeyUp(" + keyCode + ")");
        if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled())
        {
            // The back key leaves with the type result, like the left title button.
            toExit(0, getIntent4Exit(), true);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void parserBundle()
    {
        super.parserBundle();
        // Bundle.getInt yields 0 when the key is absent, which leaves m_iCarTypeItem at -1. A
        // devCarType of 3 selects grid item 2.
        m_iOptCarType = m_bundle.getInt("devCarType");
        if (m_iOptCarType > 0)
        {
            m_iCarTypeItem = m_iOptCarType - 1;
        }

    }

    private void initWidget()
    {
        ((TextView) this.findViewById(R.id.app_items_textView_title))
            .setText(R.string.car_type_title);
        m_btnLeft = (IconTextView) this.findViewById(R.id.app_items_imageButton_left);
        m_btnRight = (IconTextView) this.findViewById(R.id.app_items_imageButton_right);
        m_btnRight.setText(R.string.actionbar_refresh);
        m_btnCommit = (Button) this.findViewById(R.id.opt_sub_car_type_title_button_commit);
        m_gv = (GridView) this.findViewById(R.id.opt_sub_car_type_sub_gridView);
        // The grid starts with the item from the bundle marked, or with none marked when it is -1.
        m_adapter = new AssignedCarTypeAdapter(this, getCarType(m_iCarTypeItem));
        m_gv.setAdapter(m_adapter);

        m_btnLeft.setOnClickListener(m_onClick);
        m_btnRight.setOnClickListener(m_onClick);
        m_btnCommit.setOnClickListener(m_onClick);

        m_gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Log.i(TAG, "onItemClick(" + position + ", " + id + ")");
                // The adapter's row id is taken as the 0-based type item and the whole list is
                // rebuilt with that entry marked. Nothing is sent until commit.
                m_iCarTypeItem = ((int)id);
                m_adapter.updateData(getCarType(m_iCarTypeItem));
            }
        });
        return;
    }

    private Intent getIntent4Exit()
    {
        // Carries m_iOptCarType rather than the grid choice, so a pick that was never committed is
        // not returned.
        Intent intent = new Intent(AppMoreInfoTabOptCarType.this, AppMoreInfoTab.class);
        Bundle bndl = new Bundle();
        bndl.putInt("devCarType", m_iOptCarType);
        intent.putExtras(bndl);
        return intent;
    }

    private void doSend()
    {
        // The code sent is item + 1 in hexadecimal, padded to two characters below 16. Item 16
        // gives "11" and the expected text "OBD,08,00,1100", while item 2 gives "03".
        m_szCmdRsp = "OBD,08,00,";
        m_szCmdRsp += (m_iCarTypeItem > 14
            ? Integer.toHexString(m_iCarTypeItem + 1)
            : "0" + Integer.toHexString(m_iCarTypeItem + 1));
        m_szCmdRsp += "00";
        m_szCmdRsp.toUpperCase(Locale.ENGLISH);

        // The parameter is the same two-character code without the surrounding reply text.
        String par[] = new String[1];
        par[0] = m_iCarTypeItem > 14
            ? Integer.toHexString(m_iCarTypeItem + 1)
            : "0" + Integer.toHexString(m_iCarTypeItem + 1);
        cmdSend("15", par, "POST", 1);
        loadingDialogShow(getString(R.string.str_app_main_in_sending), false);
    }

    private void doQuery()
    {
        // A query's reply must contain this prefix, and the type fields read in onHttpFinish
        // follow it.
        m_szCmdRsp = "OBD,01,00,";
        cmdSend("15", null, "GET", 0);
        loadingDialogShow(getString(R.string.str_app_main_in_qureying), true);
    }

    @Override
    protected void procOnClick(View v)
    {
        switch (v.getId())
        {
        case R.id.app_items_imageButton_left:
            toExit(0, getIntent4Exit(), true);
            break;
        case R.id.app_items_imageButton_right:
            doQuery();
            break;
        case R.id.opt_sub_car_type_title_button_commit:
            // Commit with nothing picked only shows a tip and sends nothing.
            if (-1 == m_iCarTypeItem)
            {
                showTipDlg(getString(R.string.car_type_assign));
                break;
            }
            doSend();
            break;
        default:
            break;
        }
    }

    private void onHttpFinish()
    {
        Log.i(TAG, "m_szResponse = " + m_szResponse);
        loadingDialogDismiss();
        // A reply lacking the expected text counts as a failure: a set shows a failure tip and a
        // query shows an error dialog.
        if (m_szResponse.contains(m_szCmdRsp))
        {
            if (1 == m_ihttpStatus)
            {
                // A confirmed set makes the picked item the type returned on exit.
                showTipDlg(getString(R.string.str_msgdlg_set_ok));
                m_iOptCarType = m_iCarTypeItem + 1;
            }
            else
            {
                int iStart = m_szResponse.indexOf(m_szCmdRsp);
                // A match at position 0 is handled like no match and reported as a failed query.
                if (iStart > 0)
                {
                    // Skips the 10-character prefix and two more characters, then reads four, so
                    // "OBD,01,00,000c00" yields "0c00".
                    String szType =
                        m_szResponse.substring(iStart + 12, iStart + 16);
                    // "0000" means the device has no type set, and the current selection is left
                    // as it was.
                    if (szType.equals("0000"))
                    {
                        Toast.makeText(AppMoreInfoTabOptCarType.this, R.string.car_type_unassign,
                                       Toast.LENGTH_SHORT)
                            .show();
                    }
                    else
                    {
                        // The first two characters are the hex type code, so "0c00" gives code 12
                        // and item 11.
                        m_iCarTypeItem = (Integer.parseInt(szType.substring(0, 2), 16)) - 1;
                        m_iOptCarType = m_iCarTypeItem + 1;
                        m_adapter.updateData(getCarType(m_iCarTypeItem));
                    }
                }
                else
                {
                    showTipDlg(getString(R.string.str_msgdlg_splash_query_fail));
                }
            }
        }
        else
        {
            if (1 == m_ihttpStatus)
            {
                showTipDlg(getString(R.string.str_msgdlg_set_fail));
            }
            else
            {
                showErrDlg(getString(R.string.str_msgdlg_splash_query_fail));
            }
        }

    }

    
    /**
     * Builds a fresh list with every type unmarked, then marks entry carType modulo the list size
     * (17), so 18 marks entry 1. A negative carType leaves all entries unmarked.
     */
    public static final List<CarType> getCarType(int carType)
    {
        List<CarType> list = new ArrayList<CarType>();
        for (int i = 0; i < carIconsRes.length; ++i)
        {
            list.add(new CarType(carIconsRes[i], carNamesRes[i], false));
        }
        if (carType > -1)
        {
            int pos = carType % list.size();
            list.set(pos, new CarType(carIconsRes[pos], carNamesRes[pos], true));
        }
        return list;
    }
}
