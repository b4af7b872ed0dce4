/*
 * Gives a developer screen for trying out the shared broadcast handler by hand. It lists the names
 * already registered with BroadCastHandler and lets the user register, unregister or send to the
 * name typed in the name field. The list is seeded once in onCreate from the handler's name set.
 * After that it is kept in step locally, adding or removing a name only when the handler returns
 * true. Tapping a row copies its name into the name field for the three buttons to act on, and
 * each button first checks the name with isLegalName and shows a toast if it is rejected.
 */
package com.lantalio.react.devsupport;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.react.ReactSdk;
import com.lantalio.react.qrnlib.R;
import com.cyvabex.core.log.Timber;

import java.util.ArrayList;
import java.util.List;

public class BroadCastTestFragment extends Fragment {

    private EditText ed_name, ed_data;

    private ListView lv_receiver;
    private ArrayAdapter<String> adapter;
    /**
     * Backing list for the adapter, which wraps this same list object, so every change made here
     * must be followed by notifyDataSetChanged before it shows on screen.
     */
    private List<String> broadcastNameList = new ArrayList<>();

    /**
     * Attaches an empty argument bundle; nothing in this fragment reads from it.
     */
    public static BroadCastTestFragment newInstance() {
        BroadCastTestFragment fragment = new BroadCastTestFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Copies the handler's names once, so registrations made elsewhere after this point only
        // appear when the fragment is created again.
        broadcastNameList.addAll(BroadCastHandler.getInstance().getUnModifiableNameSet());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_broadcast_test, container, false);
        ed_name = (EditText) v.findViewById(R.id.broadcast_ed_name);
        ed_data = (EditText) v.findViewById(R.id.broadcast_ed_data);
        lv_receiver = (ListView) v.findViewById(R.id.broadcast_lv_receiver);

        // The empty-state label is built in code and added to the list's parent so setEmptyView
        // can switch it. It starts GONE and the ListView shows it while the adapter has no items.
        TextView emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText("还没有注册的监听器哦~");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) lv_receiver.getParent()).addView(emptyView);

        adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_expandable_list_item_1, broadcastNameList);
        lv_receiver.setEmptyView(emptyView);
        lv_receiver.setAdapter(adapter);
        lv_receiver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes broadcastNameList directly because the adapter shows that list
                // unfiltered and in the same order.
                ed_name.setText(broadcastNameList.get(position));
            }
        });

        v.findViewById(R.id.broadcast_btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so surrounding spaces never become part of a registered or
                // looked-up name.
                String name = ed_name.getText().toString().trim();
                if (!BroadCastHandler.getInstance().isLegalName(name)) {
                    Toast.makeText(ReactSdk.getApplication(), "Name 不合法", Toast.LENGTH_SHORT).show();
                } else {
                    // A new receiver is made for each registration. It reads the "name" and "data"
                    // extras that the send button puts in its bundle, shows them in a toast and
                    // logs them. A null intent or missing extras are ignored.
                    boolean isSuccess = BroadCastHandler.getInstance().registerNotification(name, new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (intent != null) {
                                Bundle bundle = intent.getExtras();
                                if (bundle != null) {
                                    String data = bundle.getString("data");
                                    String senderName = bundle.getString("name");
                                    String result = senderName + " 接收到了信息: " + data;
                                    Toast.makeText(ReactSdk.getApplication(), result, Toast.LENGTH_SHORT).show();
                                    Timber.d(result);
                                }
                            }
                        }
                    });

                    // The local list grows only when the handler returns true; a false result
                    // leaves it unchanged and is reported as the receiver already existing.
                    if (isSuccess) {
                        broadcastNameList.add(name);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(ReactSdk.getApplication(), name + " 注册成功", Toast.LENGTH_SHORT).show();
                        Timber.d("BroadCastReceiver " + name + " 注册成功");
                    } else {
                        Toast.makeText(ReactSdk.getApplication(), name + " 注册失败，该 Receiver 已存在",
                                Toast.LENGTH_SHORT).show();
                        Timber.d("BroadCastReceiver " + name + " 注册失败，该 Receiver 已存在");
                    }
                }
            }
        });

        v.findViewById(R.id.broadcast_btn_unregister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = ed_name.getText().toString().trim();
                if (!BroadCastHandler.getInstance().isLegalName(name)) {
                    Toast.makeText(ReactSdk.getApplication(), "Name 不合法", Toast.LENGTH_SHORT).show();
                } else {
                    boolean isSuccess = BroadCastHandler.getInstance().unregisterNotification(name);
                    if (isSuccess) {
                        // remove(Object) takes out only the first string equal to name.
                        broadcastNameList.remove(name);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(ReactSdk.getApplication(), name + " 解绑成功", Toast.LENGTH_SHORT).show();
                        Timber.d("BroadCastReceiver " + name + " 解绑成功");
                    } else {
                        Toast.makeText(ReactSdk.getApplication(), name + " 解绑失败，该 Receiver 不存在", Toast.LENGTH_SHORT).show();
                        Timber.d("BroadCastReceiver " + name + " 解绑失败，该 Receiver 不存在");
                    }
                }
            }
        });

        v.findViewById(R.id.broadcast_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = ed_name.getText().toString().trim();
                String data = ed_data.getText().toString().trim();
                if (!BroadCastHandler.getInstance().isLegalName(name)) {
                    Toast.makeText(ReactSdk.getApplication(), "Name 不合法", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject dataOJ;
                    // Blank data becomes an empty JSON object, so leaving the data field empty
                    // sends "{}".
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            dataOJ = JSONObject.parseObject(data);
                        } catch (JSONException e) {
                            Timber.e(e);
                            // Malformed JSON is only logged and the send is abandoned, without a
                            // toast.
                            return;
                        }
                    } else {
                        dataOJ = new JSONObject();
                    }

                    Bundle bundle = new Bundle();
                    // The target name and the re-serialized JSON go under the same "name" and
                    // "data" keys the receiver above reads. Re-serializing normalizes spacing, for
                    // example { "a": 1 } is sent as {"a":1}.
                    bundle.putString("name", name);
                    bundle.putString("data", dataOJ.toJSONString());

                    BroadCastHandler.getInstance().sendNotification(name, bundle);
                }
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the name list and drops this fragment's reference to it when the fragment is
        // destroyed.
        broadcastNameList.clear();
        broadcastNameList = null;
    }
}
