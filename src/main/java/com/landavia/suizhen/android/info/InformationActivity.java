/*
 * Hosts a four-tab bottom bar whose layouts, icons and labels switch which fragment is visible
 * inside R.id.content. A click on a tab's layout maps to an index from 0 to 3. setTabSelection
 * then greys every tab and hides every stored fragment in one transaction. It then highlights the
 * chosen tab and either adds a new fragment for that slot or shows the one already there. The
 * fragments live in a static list with one slot per tab, which initViewComponent builds and which
 * addFragment and hideFragments also use, so the list must exist before either is called. The
 * first back press is passed to showExitAlert and consumed.
 */
package com.landavia.suizhen.android.info;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;
import com.landavia.suizhen.android.flup.FlupFragment;
import com.landavia.suizhen.android.me.MeFragment;
import com.landavia.suizhen.android.patient.PatientFragment;

import java.util.ArrayList;

public class InformationActivity extends BaseMenuActivity implements View.OnClickListener {
    /**
     * Slot i holds the fragment for tab i, or null until that tab is first opened; entries
     * appended by addFragment sit past index 3 and are only ever hidden.
     */
    private static ArrayList<Fragment> mFragmentList;
    private FragmentManager fragmentManager;

    private View infoLayout;
    private View patientLayout;
    private View flupLayout;
    private View myselfLayout;

    private ImageView imgInfo;
    private ImageView imgPatient;
    private ImageView imgFlup;
    private ImageView imgMyself;

    private TextView txtInfo;
    private TextView txtPatient;
    private TextView txtFlup;
    private TextView txtMyself;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // No saved fragments are restored: initViewComponent starts the tabs anew, and restored
        // ones would lie over them, never hidden.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        fragmentManager = getFragmentManager();

        initViewComponent();
        // Opens tab 0 on start, so one fragment is visible from the first frame.
        setTabSelection(0);
    }

    /**
     * Appends a fragment so that hideFragments hides it on every tab switch; null and
     * already-present fragments are skipped. Needs the list built by initViewComponent first.
     */
    public static void addFragment(Fragment f){
        if(f != null && !mFragmentList.contains(f)){
            mFragmentList.add(f);
        }
    }

    /**
     * 初始化页面控件
     */
    private void initViewComponent() {
        // Since the field is static, building a new list on each onCreate drops fragments held
        // from any earlier instance of this activity.
        mFragmentList = new ArrayList<Fragment>();
        // Four null placeholders, one per tab, let setTabSelection get and set by index 0 to 3
        // without going out of bounds; the instanceof checks there treat null as not yet created.
        mFragmentList.add(null);
        mFragmentList.add(null);
        mFragmentList.add(null);
        mFragmentList.add(null);


        infoLayout = findViewById(R.id.info_layout);
        patientLayout = findViewById(R.id.patient_layout);
        flupLayout = findViewById(R.id.flup_layout);
        myselfLayout = findViewById(R.id.myself_layout);

        imgInfo = (ImageView) findViewById(R.id.imgInfo);
        imgPatient = (ImageView) findViewById(R.id.imgPatient);
        imgFlup = (ImageView) findViewById(R.id.imgFlup);
        imgMyself = (ImageView) findViewById(R.id.imgMyself);

        txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtPatient = (TextView) findViewById(R.id.txtPatient);
        txtFlup = (TextView) findViewById(R.id.txtFlup);
        txtMyself = (TextView) findViewById(R.id.txtMyself);

        // One listener serves all four layouts, and onClick tells them apart by view id.
        infoLayout.setOnClickListener(this);
        patientLayout.setOnClickListener(this);
        flupLayout.setOnClickListener(this);
        myselfLayout.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press opens the prompt; repeats from holding the key
        // go to super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            showExitAlert(this);
            // Returning true consumes the key, so the default back handling does not finish the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.info_layout:
                setTabSelection(0);
                break;
            case R.id.patient_layout:
                setTabSelection(1);
                break;
            case R.id.flup_layout:
                setTabSelection(2);
                break;
            case R.id.myself_layout:
                setTabSelection(3);
                break;
            // Clicks from any other view leave the current tab unchanged.
            default:
                break;
        }
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index 每个tab页对应的下标。0表示资讯，1表示患者，2表示随访，3表示我的。
     */
    private void setTabSelection(int index) {
        // Resets all four tabs to grey before the chosen one turns blue, so exactly one tab ends
        // up highlighted.
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding everything first leaves visible only the fragment that is shown or added below.
        hideFragments(transaction);
        switch (index) {
            case 1:
                imgPatient.setImageResource(R.drawable.patient1);
                txtPatient.setTextColor(getResources().getColor(R.color.sysblue));
                // The instanceof test fails for the null placeholder, so the first visit to a tab
                // creates and adds its fragment, and later visits only show it. For example,
                // tapping the patient tab twice first adds a PatientFragment in slot 1, then finds
                // it there and calls show.
                if (!(mFragmentList.get(1) instanceof PatientFragment)) {
                    mFragmentList.set(1, new PatientFragment());
                    transaction.add(R.id.content, mFragmentList.get(1));
                } else {
                    transaction.show(mFragmentList.get(1));
                }
                break;
            case 2:
                imgFlup.setImageResource(R.drawable.flup1);
                txtFlup.setTextColor(getResources().getColor(R.color.sysblue));
                if (!(mFragmentList.get(2) instanceof FlupFragment)) {
                    mFragmentList.set(2, new FlupFragment());
                    transaction.add(R.id.content, mFragmentList.get(2));
                } else {
                    transaction.show(mFragmentList.get(2));
                }
                break;
            case 3:
                imgMyself.setImageResource(R.drawable.me1);
                txtMyself.setTextColor(getResources().getColor(R.color.sysblue));
                if (!(mFragmentList.get(3) instanceof MeFragment)) {
                    mFragmentList.set(3, new MeFragment());
                    transaction.add(R.id.content, mFragmentList.get(3));
                } else {
                    transaction.show(mFragmentList.get(3));
                }
                break;
            // Index 0 and any value outside 1 to 3 select the information tab.
            default:
                imgInfo.setImageResource(R.drawable.news1);
                txtInfo.setTextColor(getResources().getColor(R.color.sysblue));
                if (!(mFragmentList.get(0) instanceof InformationFragment)) {
                    mFragmentList.set(0, new InformationFragment());
                    transaction.add(R.id.content, mFragmentList.get(0));
                } else {
                    transaction.show(mFragmentList.get(0));
                }
                break;
        }
        // The hides, adds and shows queued above take effect only once this commit is applied.
        transaction.commit();
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void clearSelection() {
        imgInfo.setImageResource(R.drawable.news0);
        txtInfo.setTextColor(getResources().getColor(R.color.sysgray));
        imgPatient.setImageResource(R.drawable.patient0);
        txtPatient.setTextColor(getResources().getColor(R.color.sysgray));
        imgFlup.setImageResource(R.drawable.flup0);
        txtFlup.setTextColor(getResources().getColor(R.color.sysgray));
        imgMyself.setImageResource(R.drawable.me0);
        txtMyself.setTextColor(getResources().getColor(R.color.sysgray));
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    public static void hideFragments(FragmentTransaction transaction) {
        // Null slots belong to tabs not yet opened and are skipped.
        for(Fragment  mFragment:mFragmentList){
            if(mFragment!=null){
                transaction.hide(mFragment);
            }
        }
    }

}
