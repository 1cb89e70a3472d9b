/*
 * Hosts the bottom-tab screen: a pager whose pages come from the tabs list, with each bottom tab
 * view mapped to its page by identity rather than by a fixed index. onCreate sets up the window,
 * then initViews finds the views and runs setupTabs, setupViewPager and bindTabClicks in that
 * order, since each step reads what the previous one built. AppState.labelEnabled swaps the home
 * fragment, drops the small-video page and the center play-record button, and skips the network
 * and update check on resume. Message subscriptions and delayed cover refreshes are held in fields
 * that onDestroy clears.
 */
package com.lanrero.phone;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanrero.dependency.qq.QqShare;
import com.lanrero.dependency.weibo.WeiboShare;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.listener.OnPageChangeAdapter;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.message.MessageSubscriber;
import com.lanrero.framework.network.NetworkUtil;
import com.lanrero.framework.util.StatusBarUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.CustomDialog;
import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.phone.config.StoreConfigHelper;
import com.lanrero.phone.login.WxLoginActivity;
import com.lanrero.phone.login.api.LoginRequests;
import com.lanrero.phone.mine.MineFragment;
import com.lanrero.phone.util.DisplayUtil;
import com.lanrero.phone.util.UpdateChecker;
import com.lanrero.phone.widget.PhotoRoundImageView;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.community.CommunityHomeFragment;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.home.HomeFragment;
import com.lanrero.sdk.home.HomeFragment2;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.player.CTMediaPlayView;
import com.lanrero.sdk.player.SinglePlayerView;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.smallvideonew.SmallVideoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * App主Activity，底部Tab容器
 * 底部Tab：首页、小视频、社区、我的，以及中间的播放记录按钮
 */
public class MainActivity extends AppCompatActivity {
    

    private View homeTab;
    private ImageView homeIcon;
    private TextView homeText;
    private View mineTab;
    private ImageView mineIcon;
    private TextView mineText;
    private View bbsTab;
    private ImageView bbsIcon;
    private TextView bbsText;

    private View smallVideoTab;
    private ImageView smallVideoIcon;
    private TextView smallVideoText;
    
    private CustomScrollViewPager viewPager;

    
    private View centerButton;  // 中央播放按钮
    private PhotoRoundImageView recordImage;  // 播放记录头像

    

    /**
     * Pairs a bottom tab view with the fragment shown for it; an item's position in tabs is its
     * pager page index.
     */
    private static class TabItem {
        private View tabView;
        private Fragment fragment;
    }

    /**
     * Filled by setupTabs in the order home, small video, community, mine. With labelEnabled the
     * small-video item is removed, leaving three pages.
     */
    private List<TabItem> tabs = new ArrayList<>();

    
    /**
     * Holds only the relogin prompt. onResume dismisses and nulls it before deciding whether to
     * show a new one, so at most one is open.
     */
    private CustomDialog loginDialog;
    /**
     * Created on the first registerMessage call and shared by every subscription, so onDestroy can
     * drop them all with one unsubscribeAll.
     */
    private MessageSubscriber messageCenter = null;
    /**
     * Main-looper handler used for the timed cover refresh; onDestroy removes everything still
     * queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts runs of the current refresh task; startRecordCoverRefresh resets it to 0.
     */
    private int retryCount = 0;
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // 透明状态栏
        Window window = getWindow();
        
        // Android only draws a setStatusBarColor color when the translucent-status flag is cleared
        // and the system-bar-background flag is set, so these two lines must come before the
        // transparent color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // Keeps the screen on while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // 设置沉浸式
        int uiOptions =
                window.getDecorView().getSystemUiVisibility()
                      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN   // 布局延伸到状态栏
                      | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;      // 保持布局稳定，不重新布局
        // The new flags are OR-ed onto the decor view's current visibility, so flags already set
        // there stay in effect.
        window.getDecorView().setSystemUiVisibility(uiOptions);
        

        setContentView(R.layout.activity_main);

        // Must follow setContentView because every findViewById in initViews looks in that layout.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 关闭之前的登录异常弹窗
        if(loginDialog != null){
            loginDialog.dismiss();
            loginDialog = null;
        }

        // 如果本地记录为登录状态，但是没有用户信息，就是异常状态，弹窗提示用户重新登录
        if(LoginManager.getInstance().isLoggedIn() && TextUtils.isEmpty(
                LoginManager.getInstance().getUserInfo().getUserId())){
            // Shown when the login flag is set but the user id is empty. The dialog is persistent
            // with a single button, and both that button and the close action log out and open the
            // login screen.
            loginDialog = new CustomDialog(this);
            loginDialog.setTitle("登录异常").setMessage("检测到您登录状态异常，\n请重新登录");
            loginDialog.setPersistent().useSingleButton().setLeftButton("好的", this::onReloginConfirm)
                    .setCloseListener(this::onReloginCancel).show();
        }else{
            // The network and update check runs only when no relogin prompt was shown and
            // labelEnabled is off. It repeats on every resume.
            if(!AppState.labelEnabled){
                checkNetworkAndProtocol();
            }
        }
    }

    /**
     * Does the same as onReloginCancel: both log out, start WxLoginActivity and dismiss the
     * dialog, so either choice leads to a fresh login.
     */
    private void onReloginConfirm(View v){
        LoginRequests.logout();
        WxLoginActivity.start(this);
        loginDialog.dismiss();
    }

    private void onReloginCancel(View v){
        LoginRequests.logout();
        WxLoginActivity.start(this);
        loginDialog.dismiss();
    }

    private void initViews() {
        // Share configuration is initialised before any tab fragment is created below.
        StoreConfigHelper.initShareConfig();

        viewPager = findViewById(R.id.ys_main_content);

        // 中间按钮
        centerButton = findViewById(R.id.ys_main_bottom_center);
        recordImage = findViewById(R.id.ys_main_record_img);

        // 底部tab
        // 首页
        homeTab = findViewById(R.id.ys_main_bottom_left);
        homeIcon = findViewById(R.id.ys_main_bottom_home_ic);
        homeText = findViewById(R.id.ys_main_bottom_home_text);
        // 我的
        mineTab = findViewById(R.id.ys_main_bottom_right);
        mineIcon = findViewById(R.id.ys_main_bottom_mine_ic);
        mineText = findViewById(R.id.ys_main_bottom_mine_text);
        // 社区
        bbsTab = findViewById(R.id.ys_main_bottom_bbs_item);
        bbsIcon = findViewById(R.id.ys_main_bottom_bbs_ic);
        bbsText = findViewById(R.id.ys_main_bottom_bbs_text);
        // 小视频
        smallVideoTab = findViewById(R.id.ys_main_bottom_small_video_item);
        smallVideoIcon = findViewById(R.id.ys_main_bottom_small_ic);
        smallVideoText = findViewById(R.id.ys_main_bottom_small_text);
        
        // Order matters: setupTabs fills tabs and decides whether the center button is visible,
        // and setupViewPager builds the adapter over tabs. bindTabClicks then selects the home
        // page and checks that visibility.
        setupTabs();
        setupViewPager();
        bindTabClicks();
    }

    

    

    /**
     * Always builds all four items first and then adjusts for labelEnabled, so the home item keeps
     * its place and only its fragment is replaced.
     */
    private void setupTabs() {
        // 首页
        TabItem homeTabItem = new TabItem();
        homeTabItem.tabView = homeTab;
        homeTabItem.fragment = new HomeFragment2();
        tabs.add(homeTabItem);

        TabItem smallVideoTabItem = new TabItem();
        smallVideoTabItem.tabView = smallVideoTab;
        smallVideoTabItem.fragment = new SmallVideoFragment();
        tabs.add(smallVideoTabItem);


        // 中间按钮显示
        centerButton.setVisibility(View.VISIBLE);
        
        // 社区
        TabItem communityTabItem = new TabItem();
        communityTabItem.tabView = bbsTab;
        communityTabItem.fragment = new CommunityHomeFragment();
        tabs.add(communityTabItem);


        // 我的
        TabItem mineTabItem = new TabItem();
        mineTabItem.tabView = mineTab;
        mineTabItem.fragment = new MineFragment();
        tabs.add(mineTabItem);

        // labelEnabled时替换首页，去掉小视频和中间按钮
        if(AppState.labelEnabled){
            HomeFragment f = new HomeFragment();
            homeTabItem.fragment = f;
            // Removing the item shifts community to page 1 and mine to page 2. selectTab finds
            // pages by tab view, so the clicks still land on the right pages.
            tabs.remove(smallVideoTabItem);
            centerButton.setVisibility(View.GONE);

            // 社区按钮文字改为资讯
            bbsText.setText("资讯");
            // A GONE view cannot be tapped, so the small-video click listener is not reached while
            // its item is missing from tabs.
            smallVideoTab.setVisibility(View.GONE);
            homeText.setText("首页");
        }
    }

    private void setupViewPager() {
        viewPager.setCanScroll(false);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the fragment created in setupTabs rather than a new one, so each page
                // uses the instance the activity also holds in tabs.
                return tabs.get(position).fragment;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        };
        // There are at most four pages, so every page is within three of the current one and none
        // is torn down when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new OnPageChangeAdapter() {
            @Override
            public void onPageSelected(int position) {
                // 社区页使用沉浸式状态栏
                if (tabs.get(position).fragment instanceof CommunityHomeFragment) {
                    StatusBarUtil.setImmersiveMode(MainActivity.this,true);
                } else {
                    StatusBarUtil.setImmersiveMode(MainActivity.this,false);
                }
            }
        });
        
        
    }

    private void bindTabClicks() {
        // 首页
        homeTab.setOnClickListener(this::onHomeTabClick);
        // 小视频
        smallVideoTab.setOnClickListener(this::onSmallVideoTabClick);
        // 我的
        mineTab.setOnClickListener(this::onMineTabClick);

        bbsTab.setOnClickListener(this::onBbsTabClick);

        // 默认选中首页Tab
        selectTab(homeTab);
        
        // 中央按钮
        if (centerButton.getVisibility() == View.VISIBLE) {
            // The center button is visible only when labelEnabled is off, so in that mode the
            // record button and its message subscriptions are never set up.
            setupRecordButton();
        }
    }
    private void onHomeTabClick(View v) {
        selectTab(homeTab);
    }
    private void onSmallVideoTabClick(View v){
        selectTab(smallVideoTab);
    }

    private void onMineTabClick(View v) {
        selectTab(mineTab);
    }

    private void onBbsTabClick(View v) {
        selectTab(bbsTab);
    }
    
    /**
     * Resets all four tabs to the grey normal look, then highlights the chosen one and moves the
     * pager to the matching page without animation. It also tells other components to release the
     * player unless the small-video tab was chosen.
     */
    private void selectTab(View selectedTab) {
        // 重置所有tab颜色
        homeIcon.setImageResource(R.mipmap.ic_main_home_normal);
        homeText.setTextColor(Color.parseColor("#a1a1a1"));
        
        mineIcon.setImageResource(R.mipmap.ic_main_mine_normal);
        mineText.setTextColor(Color.parseColor("#a1a1a1"));

        bbsIcon.setImageResource(R.mipmap.ic_main_bbs_normal);
        bbsText.setTextColor(Color.parseColor("#a1a1a1"));

        smallVideoIcon.setImageResource(R.mipmap.ic_main_small_video_normal);
        smallVideoText.setTextColor(Color.parseColor("#a1a1a1"));
        
        // 设置选中tab颜色
        if (selectedTab == homeTab) {
            homeIcon.setImageResource(R.mipmap.ic_main_home_selected);
            homeText.setTextColor(getResources().getColor(R.color.bottom_bar_text_light_color));
        } else if (selectedTab == smallVideoTab) {
            smallVideoIcon.setImageResource(R.mipmap.ic_main_small_video_selected);
            smallVideoText.setTextColor(getResources().getColor(R.color.bottom_bar_text_light_color));
        } else if (selectedTab == bbsTab){
            bbsIcon.setImageResource(R.mipmap.ic_main_bbs_selected);
            bbsText.setTextColor(getResources().getColor(R.color.bottom_bar_text_light_color));
        } 
        
        else if (selectedTab == mineTab) {
            mineIcon.setImageResource(R.mipmap.ic_main_mine_selected);
            mineText.setTextColor(getResources().getColor(R.color.bottom_bar_text_light_color));
        }
        
        // 切换ViewPager页面
        for (int i = 0; i < tabs.size(); i++) {
            // Tabs are matched by view identity; if no item holds the view, the pager stays on its
            // current page.
            if (tabs.get(i).tabView == selectedTab) {
                viewPager.setCurrentItem(i, false);
            }
        }
        // This also fires on the initial home selection from bindTabClicks and when an already
        // selected tab is tapped again.
        if(selectedTab != smallVideoTab){
            // 不是小视频页就释放掉播放器
            MessageCenter.getInstance().send("msg_release_player");
        }
    }
    
    
    
    /**
     * Styles the round record image, starts it in the empty state and subscribes to play-record,
     * login and logout messages. It then loads the current cover once and makes a tap open the
     * first play record, or show a hint when there is none.
     */
    private void setupRecordButton() {
        recordImage.setRadius(DisplayUtil.dp2px(this, 20));
        recordImage.setBorderWidth(DisplayUtil.dp2px(this, 2));
        recordImage.setImageResource(R.mipmap.ic_main_head);

        updateRecordState(false);
        registerMessage("msg_report_play_record", new MessageCenter.MessageListener() {
            @Override
            public void onMessage(String msg, MessageBundle bundle) {
                if (TextUtils.equals(msg, "msg_report_play_record")) {
                    refreshRecordCover();
                }
            }
        });
        registerMessage("msg_login_success", new MessageCenter.MessageListener() {
            @Override
            public void onMessage(String msg, MessageBundle bundle) {
                // A login success starts five timed refreshes instead of a single one; see
                // startRecordCoverRefresh.
                startRecordCoverRefresh();
            }
        });
        registerMessage("msg_login_out", new MessageCenter.MessageListener() {
            @Override
            public void onMessage(String msg, MessageBundle bundle) {
                // Logout goes straight to the placeholder without reading the play records.
                updateRecordState(false);
            }
        });

        refreshRecordCover();
        recordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 最近一次播放记录
                List<ResourceBean> recordList = SdkFacade.getResource().getPlayRecords().getResourceList();
                // An empty record list shows a toast instead of opening the detail page.
                if (recordList.size() > 0) {
                    ResourceBean resource = recordList.get(0);
                    YSDetailActivityN.startDetail(MainActivity.this, resource);
                }else{
                    Toast.makeText(MainActivity.this, "你还没有播放过的视频，赶紧去观看吧", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    
    /**
     * With has true it only adds the 2dp border, the border color and the play icon, so the caller
     * must load the cover first. With has false it removes the border, hides the icon and puts
     * back the placeholder image.
     */
    private void updateRecordState(boolean has) {
        ImageView recordIcon = findViewById(R.id.ys_main_record_play);
        if (has) {
            recordImage.setBorderWidth(DisplayUtil.dp2px(this, 2));
            recordImage.setBorderColor(getResources().getColor(R.color.bottom_border_color));
            recordIcon.setVisibility(View.VISIBLE);
        } else {
            recordImage.setBorderWidth(DisplayUtil.dp2px(this, 0));
            recordIcon.setVisibility(View.GONE);
            recordImage.setImageResource(R.mipmap.ic_main_head);
        }
    }
    
    private void refreshRecordCover() {
        // Returns early if the record image was not found in the layout.
        if (recordImage == null) {
            return;
        }
        List<ResourceBean> recordList = SdkFacade.getResource().getPlayRecords().getResourceList();

        // The first entry's vertical cover is loaded. One or more records give the bordered state;
        // zero records give the placeholder.
        if (recordList.size() > 0) {
            ResourceBean resource = recordList.get(0);
            ImageLoader.load(recordImage, resource.getCoverUrlV());
            updateRecordState(true);
        } else {
            updateRecordState(false);
        }
    }
    
    private void startRecordCoverRefresh() {
        retryCount = 0;
        // 登录后每500ms刷新一次播放记录封面，共5次
        Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                refreshRecordCover();
                retryCount++;
                // The task runs at about 0, 500, 1000, 1500 and 2000 ms. After the fifth run
                // retryCount is 5, so it stops rescheduling.
                if (retryCount < 5) {
                    handler.postDelayed(this, 500);
                }
            }
        };
        handler.post(refreshTask);
    }

    /**
     * Lazily creates the single subscriber and adds the listener under the given flag.
     */
    protected void registerMessage(String flag, MessageCenter.MessageListener listener) {
        if (messageCenter == null) {
            messageCenter = new MessageSubscriber();
        }
        messageCenter.subscribe(flag, listener);
    }

    

    

    
    /**
     * Without a network only a toast is shown; the update check runs only when the network is
     * available.
     */
    private void checkNetworkAndProtocol() {
        // 检查网络
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast("网络不可用，请稍后再试");
        } else {
            // 检查是否有更新版本
            UpdateChecker.checkUpdate(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each time the window regains focus, focus moves to this view. It is made focusable
            // first because requestFocus does nothing on a view that cannot take focus.
            View lastView = findViewById(R.id.ys_main_line);
            lastView.setFocusable(true);
            lastView.requestFocus();
        }
    }
    
    /**
     * Starting at 0 puts the first press in the toast branch, since the gap is far above 2000 ms.
     */
    private long lastBackPressTime = 0; // 记录上次点击返回按钮的时间
    
    @Override
    public void onBackPressed() {
        // 横屏时先交给播放器判断
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // In landscape the player gets the press first. When handleBackPress returns false
            // this method stops here; only true lets the exit logic run.
            SinglePlayerView playerView = SinglePlayerView.getInstance(this);
            if (!playerView.handleBackPress()) {
                return;
            }
        }
        
        long currentTime = System.currentTimeMillis();
        
        // 如果两次点击间隔小于2秒，则退出应用
        if (currentTime - lastBackPressTime < 2000) {
            // 退出应用
            finish();
            // allowMobilePlayback is a static flag, so setting it false affects later players in
            // the same process. msg_app_exit then notifies other subscribers.
            CTMediaPlayView.allowMobilePlayback = false;
            // 发送退出消息
            MessageCenter.getInstance().send("msg_app_exit");
            

            
            
        } else {
            // 第一次点击，更新时间并提示
            lastBackPressTime = currentTime;
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Only forwards to super; getIntent keeps returning the original intent because setIntent
        // is not called.
        super.onNewIntent(intent);
    }
    
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Weibo and QQ share handlers regardless of request code, before
        // the mine fragments see it.
        WeiboShare.handleResult(data);
        QqShare.handleActivityResult(requestCode, resultCode, data);

        // Forwards results to the mine page that the fragment manager currently holds.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                ((MineFragment) fragment).handleActivityResult(requestCode, resultCode, data);
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        

        
        
        // Clearing the handler stops any pending cover refresh from running after destroy, and
        // unsubscribeAll drops listeners that reference this activity.
        handler.removeCallbacksAndMessages(null);
        if (messageCenter != null) {
            messageCenter.unsubscribeAll();
        }
    }

    /**
     * Marks the intent with is_from_launch_activity set to true; nothing in this class reads that
     * extra.
     */
    public static void start(LaunchActivity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("is_from_launch_activity", true);
        activity.startActivity(intent);
    }
}
