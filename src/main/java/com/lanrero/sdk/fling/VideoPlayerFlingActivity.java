/*
 * Lists cast-capable devices known to the FlingManager, lets the user pick one, and sends the url
 * extra once that pick connects. onCreate registers flingListener, builds the views and then
 * starts discovery. Discovery and connection progress arrive as numeric states in flingListener,
 * which either refreshes the list at once or schedules a delayed refresh through RefreshHandler.
 * refreshDevices alone switches between the device list and the empty message and hands the
 * manager's devices to DeviceAdapter. A row tap records selectedDevice and sets pendingConnect,
 * which the connect-success state consumes to issue the cast command.
 */
package com.lanrero.sdk.fling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.TopBarActivity;
import com.lanrero.sdk.fling.model.FlingMessage;
import com.lanrero.sdk.fling.core.FlingManager;
import com.lanrero.sdk.fling.core.FlingUpdateListener;
import com.lanrero.sdk.monitor.DataMonitor;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 投屏页面
 */
public class VideoPlayerFlingActivity extends TopBarActivity {
    private String TAG = "VideoPlayerFlingActivity";

    //投屏管理类
    private FlingManager flingManager;

    /**
     * initFling registers flingListener before initViews creates this handler, so the listener
     * null-checks it before scheduling.
     */
    private RefreshHandler refreshHandler;

    private RecyclerView deviceList;

    private DeviceAdapter deviceAdapter;

    //当前选择连接的设备
    private LelinkServiceInfo selectedDevice;

    // 选择设备后待投屏的标志
    private boolean pendingConnect = false;

    private TextView emptyView;

    //需要投屏的url
    private String url;

    /**
     * Only url is read in onCreate; the other four extras are read back when state 20 arrives and
     * are passed to the playback report.
     */
    public static void start(Activity activity, String url, long duration, long size, String dpi, String cloudType) {
        Intent intent = new Intent(activity, VideoPlayerFlingActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("key_time", duration);
        intent.putExtra("key_size", size);
        intent.putExtra("key_dpi", dpi);
        intent.putExtra("key_cloud_type", cloudType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.ys_layout_video_fling);
        LinearLayout mTopLayout = findViewById(R.id.ys_activity_title_top);
        mTopLayout.addView(createStatusBarView(), 0);

        TextView title = (TextView) findViewById(R.id.top_bar_title_view);
        title.setText("投屏设备");
        findViewById(R.id.ys_activity_title_top).setBackgroundResource(R.drawable.ys_bg_common_top);

        // May be null if the activity was started without these extras; it is passed unchanged to
        // the cast command.
        url = getIntent().getStringExtra("url");
        // Order matters: startSearch may call refreshDevices, which uses deviceList, emptyView and
        // deviceAdapter, so the views must be built before it runs.
        initFling();
        initViews();
        bindListeners();
        startSearch();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in initFling so the manager stops delivering updates to
        // this finished activity.
        super.onDestroy();
        if (null != flingManager) {
            flingManager.removeListener(flingListener);
        }
    }

    private void initViews() {
        refreshHandler = new RefreshHandler(this);
        deviceList = findViewById(R.id.rv_video_list);
        deviceAdapter = new DeviceAdapter(this);
        deviceList.setAdapter(deviceAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        deviceList.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // With no item animator, the full rebinds from setDevices replace rows without change
        // animations.
        deviceList.setItemAnimator(null);
        emptyView = findViewById(R.id.tv_bg_message);
        emptyView.setText("正在搜索设备...");
    }

    private void bindListeners() {
        // The right title action only redraws from the manager's current devices; it does not call
        // browse again.
        findViewById(R.id.ys_search_title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //刷新设备
                refreshDevices();

            }
        });

        findViewById(R.id.ys_search_title_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty message also just re-reads the device list without restarting
                // discovery.
                refreshDevices();
            }
        });
    }

    private void initFling() {
        flingManager = FlingManager.getInstance(AppContext.getContext());
        flingManager.addListener(flingListener);
    }

    /**
     * 开始搜索
     */
    private void startSearch() {
        startDiscovery();
    }

    /**
     * 刷新设备列表
     */
    private void refreshDevices() {
        if (null != flingManager) {
            List<LelinkServiceInfo> devices = flingManager.getDevices();
            // Example: a null or empty device list hides the RecyclerView and replaces the
            // searching text with the no-device message; one or more devices show the list
            // instead.
            if (devices != null && devices.size() > 0) {
                deviceList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                deviceList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("暂无可投屏的设备");
            }
            // The adapter stores the list reference it is given and rebinds every row from it.
            deviceAdapter.setDevices(flingManager.getDevices());
        }
    }

    /**
     * 开始搜索设备
     */
    private void startDiscovery() {
        if (null != flingManager) {
            // Results are not read here; they arrive later through flingListener states that
            // schedule a refresh.
            flingManager.browse(1);
            // Refreshes immediately only when a device is already connected, so an existing
            // connection shows without waiting for discovery callbacks.
            if (flingManager.getConnectedDevices() != null && flingManager.getConnectedDevices().size() > 0) {
                refreshDevices();
            }
        } else {
            ToastUtil.showToast("权限不够");
        }
    }

    /**
     * 开始连接设备
     */
    private void connectDevice(LelinkServiceInfo mLelinkServiceInfo) {
        Log.d(TAG, "connect click:" + mLelinkServiceInfo.getName());
        // Stored before the manager check; DeviceAdapter compares each row with this value to
        // place the checkmark.
        selectedDevice = mLelinkServiceInfo;
        if (null != this.flingManager) {
            // Set before connect so that a connect-success state caused by this call sends the
            // url.
            pendingConnect = true;
            this.flingManager.connect(mLelinkServiceInfo);
        } else {
            ToastUtil.showToast("未初始化或未选择设备");
        }
    }

    private FlingUpdateListener flingListener = new FlingUpdateListener() {
        @Override
        public void onUpdate(int state, FlingMessage messageData) {
            Log.d(TAG, "onUpdateText : " + messageData.text + "\n\n");
            Log.d(TAG, "IUIUpdateListener state:" + state + " text:" + messageData.text);
            // States are matched by raw numbers; the log texts name what several of them report.
            switch (state) {
                case 1:
                    // 一秒后刷新设备列表
                    if (refreshHandler != null) {
                        // Clearing pending messages first debounces bursts: updates at 0 s, 0.4 s
                        // and 0.8 s leave one refresh at 1.8 s instead of three.
                        refreshHandler.removeCallbacksAndMessages(null);
                        refreshHandler.sendEmptyMessageDelayed(1, TimeUnit.SECONDS.toMillis(1));
                    }
                    break;
                case 3:
                    if (refreshHandler != null) {
                        refreshHandler.removeCallbacksAndMessages(null);
                        refreshHandler.sendEmptyMessageDelayed(1, TimeUnit.SECONDS.toMillis(1));
                    }
                    break;
                case 10:
                    Log.d(TAG, "connect success:" + messageData.text);
                    // Refreshing before the cast lets the newly connected row show its checkmark.
                    refreshDevices();
                    // 选择设备后连接成功时开始投屏
                    if (pendingConnect && null != flingManager) {
                        // This fires once per device selection: on the first connect success after
                        // connectDevice. The flag is then cleared so later callbacks send nothing.
                        flingManager.sendCommand(url, 102, null);
                        pendingConnect = false;
                    }
                    break;
                case 12:
                    Log.d(TAG, "connect failure:" + messageData.text);
                    ToastUtil.showToast(messageData.text);
                    refreshDevices();
                    break;
                case 11:
                    Log.d(TAG, "disConnect success:" + messageData.text);
                    ToastUtil.showToast(messageData.text);
                    refreshDevices();
                    break;
                case 26:
                    Log.d(TAG, "callback error:" + messageData.text);
                    ToastUtil.showToast("播放错误：" + messageData.text);
                    break;
                case 27:
                    Log.d(TAG, "ToastUtil 开始加载");
                    break;
                case 20:
                    Log.d(TAG, "ToastUtil 开始播放");
                    Intent intent = getIntent();
                    // Reads the extras written by start(); a missing value becomes 0 for the longs
                    // and null for the strings.
                    long duration = intent.getLongExtra("key_time", 0);
                    long size = intent.getLongExtra("key_size", 0);
                    String dpi = intent.getStringExtra("key_dpi");
                    String cloudType = intent.getStringExtra("key_cloud_type");
                    DataMonitor.getInstance().reportFlingInfo(size,duration,dpi,cloudType);
                    break;
                case 22:
                    Log.d(TAG, "callback completion");
                    Log.d(TAG, "ToastUtil 播放完成");
                    break;
                case 21:
                    ToastUtil.showToast("暂停播放");
                    break;
                case 23:
                    Log.d(TAG, "ToastUtil 播放结束");
                    break;
                case 25:
                    Log.d(TAG, "callback position update:" + messageData.text);
                    // messageData.data must be a long array with the total length at index 0 and
                    // the current position at index 1; the values are only logged.
                    long[] datas = (long[]) messageData.data;
                    long total = datas[0];
                    long pos = datas[1];
                    Log.d(TAG, "ToastUtil 总长度：" + total + " 当前进度:" + pos);
                    break;
                case 29:
                    Log.d(TAG, "unsupport relevance data");
                    break;
                case 30:
                    Log.d(TAG, "unsupport relevance data");
                    break;
                case 2:
                    ToastUtil.showToast("Auth错误");
                    break;
                case 24:
                    ToastUtil.showToast("seek完成" + messageData.text);
                    break;
                case 28:
                    Log.d(TAG, "input screencode");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 搜索后更新设备列表 ui
     */
    private static class RefreshHandler extends Handler {
        /**
         * A weak reference lets a delayed refresh message stay queued without keeping the activity
         * reachable; once the activity is collected the message does nothing.
         */
        private WeakReference<VideoPlayerFlingActivity> mActivityRef;

        RefreshHandler(VideoPlayerFlingActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerFlingActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            // flingListener sends only what 1, so other messages skip the refresh.
            if (msg.what == 1) {
                activity.refreshDevices();
            }

            super.handleMessage(msg);
        }
    }

    /**
     * 投屏设备适配器
     */
    public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Null until the first setDevices call, and getItemCount reports zero rows for that case.
         */
        private List<LelinkServiceInfo> devices;

        private Context context;

        public DeviceAdapter(Context context) {
            this.context = context;
        }


        public void setDevices(List<LelinkServiceInfo> devices) {
            this.devices = devices;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.qf_video_fling_item, parent, false));
        }

        /**
         * onCreateViewHolder creates only DeviceViewHolder instances, which the cast in this
         * method depends on.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((DeviceViewHolder) holder).bind(devices.get(position));
        }

        @Override
        public int getItemCount() {
            return devices == null ? 0 : devices.size();
        }

        public class DeviceViewHolder extends RecyclerView.ViewHolder {

            private ImageView selectorIcon;
            private TextView nameView;

            public DeviceViewHolder(View itemView) {
                super(itemView);
                selectorIcon = itemView.findViewById(R.id.iv_fling_selector);
                nameView = itemView.findViewById(R.id.tv_fling_name);
            }

            void bind(LelinkServiceInfo device) {
                // The checkmark needs all three conditions, so a selected device that has not yet
                // reported a connection shows none.
                if (selectedDevice != null//已选择设备
                        && isSameDevice(selectedDevice, device)//选择的设备和当前绑定设备是同一个
                        && device.isConnect()) {//且是连接设备
                    selectorIcon.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space reserved in the row.
                    selectorIcon.setVisibility(View.INVISIBLE);
                }

                nameView.setText(device.getName());

                // Reassigned on every bind because holders are recycled; the listener captures
                // this row's device for connectDevice.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectDevice(device);
                    }
                });
            }

            /**
             * 根据设备信息判断是否是同一个设备
             */
            boolean isSameDevice(LelinkServiceInfo src, LelinkServiceInfo to) {
                // A null on either side means no match.
                if (src == null || to == null) {
                    return false;
                }

                try {
                    // Equal non-null uids decide at once; otherwise, including when both uids
                    // exist but differ, matching ip and name decide, so entries with different
                    // uids but equal ip and name still count as the same device.
                    if (to.getUid() != null && src.getUid() != null
                            && TextUtils.equals(to.getUid(), src.getUid())) {
                        return true;
                    } else if (TextUtils.equals(to.getIp(), src.getIp()) &&
                            TextUtils.equals(to.getName(), src.getName())) {
                        return true;
                    }
                } catch (Exception e) {
                    // 忽略异常，视为不同设备
                }
                return false;
            }
        }
    }
}
