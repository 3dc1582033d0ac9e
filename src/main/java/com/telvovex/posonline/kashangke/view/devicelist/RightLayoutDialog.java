/*
 * Shows a right-side sliding dialog where the user browses a tree of agents level by level and
 * picks one. The constructor starts MyAsyncTask at once, which fetches the top-level agent list in
 * the background using the login name and password held in MyApplication. When the fetch returns,
 * onPostExecute either shows a failure text or calls initListView. The level on screen is kept in
 * listResult, and every level opened so far is kept in listResultCache, which item clicks and the
 * back button use as a stack. Picking an agent dismisses the dialog and reports the agent's ID and
 * name to the caller's Handler.
 */
package com.telvovex.posonline.kashangke.view.devicelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.custom.LoadingDialog;
import com.telvovex.posonline.kashangke.custom.SlideinDialog;
import com.telvovex.posonline.kashangke.entity.DaiLiShangEntity;
import com.telvovex.posonline.kashangke.util.DaiLiShangUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class RightLayoutDialog {
	private SlideinDialog dialog;
	private View view;
	private RelativeLayout rl_dailishang_head;
	private ImageButton leftBtn;
	private Context context;

	private List<Node> list = new ArrayList<Node>();
	private ListView mlistView;
	public List<DaiLiShangEntity> listResult;
	private Node root;
	public final int LOAD_USERACCOUNT_SUCCESS = 0x73;
	public final int LOAD_USERACCOUNT_FAILED = 0x74;
	public DaiLiShangUtil mHttpUtil = new DaiLiShangUtil();
	/**
	 * Stack of displayed levels. Index 0 holds the top-level list, and after initListView the last
	 * entry is the list in listResult; e.g. opening agent A and then its child A1 leaves three
	 * entries.
	 */
	public List<List<DaiLiShangEntity>> listResultCache = new ArrayList<List<DaiLiShangEntity>>();
	private SharedPreferences loginInfoConfig;
	private String userName;
	private String passWord;
	private LayoutInflater mInflater;
	private Handler agentSelectedHandler;

	private ListView childAccountLayout;
	TextView nothing;
	public LoadingDialog mDialog;

	public RightLayoutDialog(Context sContext, Handler handler) {
		context = sContext;
		loginInfoConfig = context.getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
		userName = MyApplication.userName;
		passWord = MyApplication.passWord;
		mInflater = LayoutInflater.from(sContext);
		agentSelectedHandler = handler;
		// The fetch starts before any call to show, and onPostExecute writes to childAccountLayout
		// and nothing, which only initDialog creates, so show must have run by the time the task
		// finishes.
		new MyAsyncTask().execute();
	}

	public void show(int width, int height) {
		// The dialog and its views are built on the first show and reused after that until destroy
		// drops them.
		if (dialog == null) {
			initDialog(width, height);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void destroy() {
		hide();
		dialog = null;
	}

	private void initDialog(int width, int height) {
		dialog = new SlideinDialog(context, R.style.DefaultDialog);
		dialog.setCanceledOnTouchOutside(true);
		view = LayoutInflater.from(context).inflate(R.layout.user_right_layout,
				null);
		dialog.setContentView(view);
		dialog.setWidth(width);
		dialog.setHeight(height);
		dialog.setGravity(Gravity.RIGHT);
		dialog.setWindowAnimations(R.style.AnimationSlideinRightToLeft);

		// 设置头部状态栏高度
		rl_dailishang_head = (RelativeLayout) view
				.findViewById(R.id.rl_dailishang_head);
		ViewGroup.LayoutParams lpm = rl_dailishang_head.getLayoutParams();
		int header_height = context.getResources().getDimensionPixelSize(
				R.dimen.head_height);
		int statusBarHeightId = context.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		int statusBarHeight = 0;
		if (statusBarHeightId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
		}
		// The header is shortened by the system status-bar height, looked up by resource name,
		// which stays 0 when no such resource exists; e.g. a 73 px head height with a 24 px status
		// bar gives 49 px.
		lpm.height = header_height - statusBarHeight;

		leftBtn = (ImageButton) view.findViewById(R.id.left_btn);
		leftBtn.setImageResource(R.drawable.return_dailishang);

		ImageButton rightBtn = (ImageButton) view.findViewById(R.id.right_btn);
		// 刷新
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Refresh empties the current level and the whole stack before refetching, so
				// onPostExecute pushes the new top level onto an empty stack and back navigation
				// starts again from the root.
				if (listResult != null) {
					listResult.clear();
				}
				if (listResultCache != null) {
					listResultCache.clear();
				}

				new MyAsyncTask().execute();

			}
		});

		childAccountLayout = (ListView) view.findViewById(R.id.id_tree);
		nothing = (TextView) view.findViewById(R.id.nothing);
		// The list stays hidden until a fetch returns at least one agent.
		childAccountLayout.setVisibility(View.GONE);
	}

	public void initListView() {
		Log.e("list.size()", list.size() + "");
		Log.e("listResult.size()", listResult.size() + "");
		mlistView = (ListView) view.findViewById(R.id.id_tree);
		// 将listResult添加到listResultCache中
		listResultCache.add(listResult);
		final MyAdapter adapter = new MyAdapter();
		mlistView.setAdapter(adapter);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DaiLiShangEntity node = listResult.get(position);

				// Only agents with children open a new level. The adapter reads listResult
				// directly, so reassigning it and notifying redraws the list. Rows without
				// children do nothing here and are chosen only through their read button.
				if (node.getLists().size() != 0) {// 有下级时进入下一层
					listResult = node.getLists();
					listResultCache.add(listResult);
					adapter.notifyDataSetChanged();
				}
			}
		});

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					// The root level is never popped, so with one entry the click does nothing;
					// e.g. with three entries, removing the last makes A's children the current
					// list again.
					if (listResultCache.size() > 1) {
						// 返回上一层
						listResultCache.remove(listResultCache.size() - 1);
						listResult = listResultCache
								.get(listResultCache.size() - 1);
						adapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listResult.size();
		}

		@Override
		public Object getItem(int position) {
			return listResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getConvertView(final DaiLiShangEntity node, int position,
				View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.child_list_item,
						parent, false);
				holder = new ViewHolder();
				holder.icon = (TextView) convertView
						.findViewById(R.id.id_treenode_icon);
				holder.label = (TextView) convertView
						.findViewById(R.id.id_treenode_label);
				holder.btn_read = (ImageButton) convertView
						.findViewById(R.id.btn_treenode_read);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// 更新节点
			holder.label.setText(node.getAgentName() + "("
					+ node.getTerOnlineCount() + "/" + node.getTerAllCount()
					+ ")");

			// The listener is set again on every bind because a recycled row may have shown
			// another agent; it captures this row's node. The message obj is a two-element String
			// array: the agent ID as text, then the agent name.
			holder.btn_read.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Message msg = agentSelectedHandler.obtainMessage();
					msg.obj = new String[] { node.getAgentID() + "",
							node.getAgentName() };
					agentSelectedHandler.sendMessage(msg);

				}
			});
			holder.icon.setVisibility(View.VISIBLE);
			// One of two icon-font glyphs marks whether the agent has children.
			if (node.getLists().size() == 0) {

				holder.icon.setText("\ue825");
			} else {
				holder.icon.setText("\ue826");
			}

			return convertView;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// 让里层getView去渲染即可
			convertView = getConvertView(listResult.get(position), position,
					convertView, parent);
			// 设置内边距
			convertView.setPadding(5, 3, 3, 3);
			return convertView;
		}

		private final class ViewHolder {
			TextView icon;
			TextView label;
			ImageButton btn_read;
		}

	}

	public class MyAsyncTask extends AsyncTask<Object, String, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mDialog == null) {
				mDialog = new LoadingDialog(context);
			}

			if (childAccountLayout != null) {

				childAccountLayout.setVisibility(View.GONE);
			}

			mDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the UI thread; onPostExecute casts the result to a list of DaiLiShangEntity
			// and treats null or empty as a failed load.
			return mHttpUtil.getDaiLiList(userName, passWord);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			listResult = (List<DaiLiShangEntity>) result;
			mDialog.dismiss();

			// Null or empty shows the failure string instead of the list; otherwise the list is
			// made visible and initListView wires it up.
			if (listResult == null || listResult.size() == 0) {
				childAccountLayout.setVisibility(View.GONE);

				nothing.setVisibility(View.VISIBLE);
				nothing.setText(R.string.fail);
			} else {
				childAccountLayout.setVisibility(View.VISIBLE);
				nothing.setVisibility(View.GONE);

				initListView();

			}

		}

	}
}
