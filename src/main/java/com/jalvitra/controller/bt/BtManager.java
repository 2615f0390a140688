package com.jalvitra.controller.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalvitra.controller.MainActivity;
import com.jalvitra.controller.util.ConfigManager;
import com.jalvitra.controller.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that scans for the box and keeps one RFCOMM (Serial Port Profile) link to it.
 * On the wire, both ways, a message is one UTF-8 JSON object on one line ending in '\n'. A file
 * goes as a header line {"fileName":"<name>","fileSize":<bytes>} followed by the file's bytes.
 */
public class BtManager {
    private static final String TAG = "TTF";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static BtManager sBtManager;

    private Context mContext;
    private volatile Handler mUiHandler;
    private BtDevAdapter mBtDevAdapter;
    private volatile BluetoothSocket mSocket;
    private volatile String mDevName;
    // One thread for all writes, so messages and files leave in the order they were sent.
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor();

    public static BtManager getInstance() {
        if (sBtManager == null) {
            sBtManager = new BtManager();
        }
        return sBtManager;
    }

    /**
     * The first call keeps the application context and registers the scan receiver; later calls
     * change nothing.
     */
    public void init(Context context) {
        if (mContext != null) {
            return;
        }
        mContext = context.getApplicationContext();
        mBtDevAdapter = new BtDevAdapter();
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    mBtDevAdapter.addDevice(device);
                }
            }
        }, new IntentFilter(BluetoothDevice.ACTION_FOUND));
    }

    public void setUiHandler(Handler handler) {
        mUiHandler = handler;
    }

    public BtDevAdapter getBtDevAdapter() {
        return mBtDevAdapter;
    }

    public void scan() {
        mBtDevAdapter.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.cancelDiscovery();
        adapter.startDiscovery();
    }

    public boolean isDevConnected() {
        return mSocket != null;
    }

    public String getDevConnected() {
        return mDevName;
    }

    static String getDevName(BluetoothDevice device) {
        String name = device.getName();
        return name != null ? name : device.getAddress();
    }

    /**
     * Connects off the main thread, then reads the box's lines until the link drops. Each line is
     * parsed on the main thread, where the settings are read.
     */
    void connect(final BluetoothDevice device) {
        notifyUi(MainActivity.MSG_DEVICE_CONNCTING, null);
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        Utils.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    mDevName = getDevName(device);
                    mSocket = socket;
                    notifyUi(MainActivity.MSG_DEVICE_CONNCTED, mDevName);
                    ConfigManager.getInstance().sendUpdateRequest();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    Handler main = new Handler(Looper.getMainLooper());
                    String line;
                    while ((line = reader.readLine()) != null) {
                        final String settings = line;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                ConfigManager.getInstance().parseSettingsFromBt(settings);
                            }
                        });
                    }
                } catch (IOException e) {
                    Log.e(TAG, "bt link: " + e);
                }
                mSocket = null;
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "bt close: " + e);
                }
                notifyUi(MainActivity.MSG_DEVICE_DISCONNCTED, null);
            }
        });
    }

    // With the activity destroyed there is no handler, and nobody is told.
    private void notifyUi(int what, Object obj) {
        Handler handler = mUiHandler;
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    public void sendMsg(String msg) {
        write(msg, null);
    }

    public void sendFile(String path) {
        final File file = new File(path);
        try {
            write(new JSONObject().put("fileName", file.getName()).put("fileSize", file.length()).toString(), file);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues one line and, when a file is given, its bytes. With no link nothing is queued.
     */
    private void write(final String line, final File file) {
        final BluetoothSocket socket = mSocket;
        if (socket == null) {
            return;
        }
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    if (file != null) {
                        // The file is closed however the write ends.
                        try (InputStream in = new FileInputStream(file)) {
                            byte[] buf = new byte[4096];
                            int c;
                            while ((c = in.read(buf)) > 0) {
                                out.write(buf, 0, c);
                            }
                        }
                    }
                    out.flush();
                } catch (IOException e) {
                    Log.e(TAG, "bt write: " + e);
                }
            }
        });
    }
}
