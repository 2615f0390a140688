package com.jalvitra.controller.bt;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvitra.controller.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices the scan finds, each once by address. Tapping a row connects to that device.
 */
public class BtDevAdapter extends RecyclerView.Adapter<BtDevAdapter.VH> {
    private final List<BluetoothDevice> mDevices = new ArrayList<>();

    void addDevice(BluetoothDevice device) {
        for (BluetoothDevice known : mDevices) {
            if (known.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        mDevices.add(device);
        notifyItemInserted(mDevices.size() - 1);
    }

    void clear() {
        mDevices.clear();
        notifyDataSetChanged();
    }

    public void reScan() {
        BtManager.getInstance().scan();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bt_dev, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.name.setText(BtManager.getDevName(mDevices.get(position)));
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    class VH extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;

        VH(View view) {
            super(view);
            view.setOnClickListener(this);
            name = view.findViewById(R.id.bt_dev_name);
        }

        @Override
        public void onClick(View v) {
            // A tap after the list was cleared and before it is laid out again has no position.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                BtManager.getInstance().connect(mDevices.get(getAdapterPosition()));
            }
        }
    }
}
