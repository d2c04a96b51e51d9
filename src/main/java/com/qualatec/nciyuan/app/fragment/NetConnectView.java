/*
 * Shows a network-disconnected panel with one button; a tap asks NetState to check the connection
 * and report to the callback the host passed in. The callback lives only in a field, so a copy
 * rebuilt by the system has none and removes itself in onCreate.
 */
package com.qualatec.nciyuan.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.qualatec.nciyuan.R;
import com.qualatec.nciyuan.net.util.NetState;

public class NetConnectView extends Fragment implements View.OnClickListener {

    public static final String TAG = NetConnectView.class.getSimpleName();

    /**
     * Supplied only through the one-argument constructor; null after system recreation.
     */
    NetState.INetCallBack mNetCallBack;

    ImageButton ib_net;

    /**
     * No-argument constructor the framework uses when it recreates the fragment; it leaves the
     * callback null.
     */
    public NetConnectView() {
    }

    public NetConnectView(NetState.INetCallBack netCallBack) {
        this();
        mNetCallBack = netCallBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 系统重建时没有回调，由宿主重新显示
        if (mNetCallBack == null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ncy_fragment_net_disconnect, null);
        ib_net = (ImageButton) view.findViewById(R.id.ib_net);
        ib_net.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every tap runs a fresh check, and the outcome goes to the host's callback.
        NetState.checkNetStateForHardWarn(getActivity(), mNetCallBack);

    }

}
