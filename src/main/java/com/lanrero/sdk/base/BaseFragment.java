package com.lanrero.sdk.base;

import android.support.v4.app.Fragment;

/**
 * 项目 Fragment 基类
 */
public class BaseFragment extends Fragment {
}
