/*
 * Shows a selectable list of languages read from a raw resource and saves the one the user
 * confirms. Each line of the resource becomes a LanguageSwitchEntity. tempEncode holds the encode
 * of the row that shows the checked icon: it starts as the saved value and changes on each tap,
 * and the adapter redraws from it. Confirming stores the tapped entity's encode under
 * "switch_language", returns result 2345 with isSuccess true, and finishes.
 */
package com.telvovex.posonline.kashangke.view.head;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.LanguageSwitchEntity;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class SwitchLanguage extends BaseActivity {

	private ListView lv_language_choose;//语言列表
	private MyAdapter mMyAdapter;
	private List<LanguageSwitchEntity> languageList = new ArrayList<LanguageSwitchEntity>();
	private TextView language_choose;
	/**
	 * Read with an empty-string default in initListView, so the adapter's equals call always has a
	 * receiver.
	 */
	private String tempEncode;//用来缓存已选择语言  编码
	private ImageView tempImageView;
	/**
	 * Stays null until a row is tapped, so confirming without a tap closes the screen and saves
	 * nothing.
	 */
	private LanguageSwitchEntity selectedLanguage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_switch_language);
		// initView must run first: the listeners set in initListen attach to the views it finds.
		initView();
		initListen();
		initListView();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		RelativeLayout head = (RelativeLayout)findViewById(R.id.playback_head);
		// Below API 19 the header is fixed at 48dp converted to pixels; the cast assumes its
		// parent is a LinearLayout.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {//4.4以下固定标题栏高度
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) head.getLayoutParams();
	    	params.height = DensityUtil.dip2px(this,48);
	    	head.setLayoutParams(params);
        }
		language_choose=(TextView) findViewById(R.id.language_choose);
		lv_language_choose=(ListView) findViewById(R.id.lv_language_choose);
	}
	/**
	 * 初始化事件监听
	 */
	private void initListen() {
		/**
		 * 返回监听
		 */
		findViewById(R.id.tv_return).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
					// Applies the reverse slide animation to the closing transition.
					overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
				}
			});
		lv_language_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has no header views, so the clicked position indexes languageList
				// directly.
				selectedLanguage = languageList.get(position);
				tempEncode=languageList.get(position).getEncode();
				// Redraws the rows so each one compares its encode with the new tempEncode, which
				// moves the check icon.
				mMyAdapter.notifyDataSetChanged();
			}
		});
		//选择完成
		language_choose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectedLanguage != null){
					//1.设置标记   究竟选择了那个语言
					SPUtils.putString(getApplicationContext(), "switch_language", selectedLanguage.getEncode());
					Intent data = new Intent();
					data.putExtra("isSuccess", true);
					// The caller reads isSuccess from this intent; this is the only path that sets
					// a result.
					SwitchLanguage.this.setResult(2345, data );
					MyToast.makeText(getResources().getString(R.string.success));
					SwitchLanguage.this.finish();
				}else{
					Intent failData = new Intent();
					failData.putExtra("isSuccess", false);
					SwitchLanguage.this.finish();
				}
			}
		});
	}
	/**
	 * 初始化 listview
	 */
	private void initListView() {
		// Each line is split on commas: field 0 is the label and field 1 the encode. For example
		// "English,en" gives body "English" and encode "en". A line without a comma gets an empty
		// encode, which matches the empty default while no language is saved, so that row shows as
		// checked.
		String assets = Tools.getAssets2String(this,R.raw.language_switch);
		String[] lines = assets.split("\n");
		for (int i = 0; i < lines.length; i++) {
			String[] fields = lines[i].split(",");
			String body = fields[0];
			String encode = "";
			if(fields.length>1){
				encode = fields[1]; 
			}
			LanguageSwitchEntity languageSwitchEntity = new LanguageSwitchEntity();
			languageSwitchEntity.setBody(body);
			languageSwitchEntity.setEncode(encode);
			languageList.add(languageSwitchEntity);
		}
		// Read after the list is built but before the adapter is set, so the first draw already
		// marks the saved language.
		tempEncode = SPUtils.getString(this.getApplicationContext(), "switch_language", "");
		mMyAdapter = new MyAdapter();
		lv_language_choose.setAdapter(mMyAdapter);
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return languageList.size();
		}

		@Override
		public Object getItem(int position) {
			return languageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			// Inflates and caches child views only for new rows; recycled rows reuse the holder
			// stored in their tag.
			if(convertView==null) {
				holder = new ViewHolder();
				view = View.inflate(SwitchLanguage.this,R.layout.item_switch_language,null);
				holder.tvBody = (TextView)view.findViewById(R.id.tv_language_text);
				holder.ivSelect =(ImageView)view.findViewById(R.id.iv_language_selected);
				view.setTag(holder);
			}else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			LanguageSwitchEntity entity = languageList.get(position);
			holder.tvBody.setText(entity.getBody());
			// Encodes are never null: each is either an empty string or field 1 of a line.
			if(tempEncode.equals(entity.getEncode())) {
				holder.ivSelect.setImageResource(R.drawable.switch_language_checked);
			}else {
				holder.ivSelect.setImageResource(R.drawable.switch_language);
			}
			return view;
		}
		
	}
	
	class ViewHolder {
		private TextView tvBody;
		private ImageView ivSelect;
	}
}
