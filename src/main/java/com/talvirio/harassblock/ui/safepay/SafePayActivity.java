/*
 * Lists payment-related apps, each with an icon, a name and a download button. Tapping a button
 * opens a custom dialog whose content is an underlined link to that app's address plus a
 * description line. nameString, addressString and icons are parallel arrays indexed by list
 * position. The adapter reads names and icons, and the click handler reads addressString from the
 * activity. createData runs after setContentView because it looks up the ListView, and one dialog
 * builder is reused for every dialog.
 */
package com.talvirio.harassblock.ui.safepay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.widget.CustomDialog;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.util.CanvasMethod;
import com.talvirio.harassblock.util.DataMethod;

public class SafePayActivity extends Activity {
    /**
     * Both are filled from string resources and share indexes with icons. addressString needs at
     * least four entries because index 3 is edited.
     */
    String[] nameString,addressString;
    /**
     * Holds eight icons. getCount uses the name array's length, so the names must not outnumber
     * the icons or getView indexes past the end.
     */
    Integer[] icons = {R.drawable.safepay_1, R.drawable.safepay_2,
			R.drawable.safepay_3, R.drawable.safepay_4, R.drawable.safepay_5,
			R.drawable.safepay_6, R.drawable.safepay_7, R.drawable.safepay_8};
    SafePayAdapter adapter;
    /**
     * Keeps the most recently created dialog so a click on its link can cancel it.
     */
    Dialog dialog;
    /**
     * Shared by every dialog. Each createDownDialog call sets the title, content and button again
     * before create.
     */
    CustomDialog.Builder customBuilder;
    private final static int ICON_SIZE = 90;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safepay_list);
		// Needs the layout already set, since it finds the ListView by id.
		createData();
		
		customBuilder = new CustomDialog.Builder(this);
		
		HeaderView backView= (HeaderView)findViewById(R.id.back);
    	backView.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {
			
			@Override
			public void OnHeaderClick(View v, int option) {
				switch (option) {
				case HeaderView.HEADER_BACK:
					finish();
					break;

				default:
					break;
				}
				
			}
		});
	}
	
	private void createData(){
		nameString = DataMethod.getStringArray(SafePayActivity.this, R.array.safepay_app);
		addressString = DataMethod.getStringArray(SafePayActivity.this, R.array.safepay_app_adress);
		// the fourth address needs extra query parameters
		addressString[3] += "?c=web&e=-00013ad027a87cb4";
		
		ListView gridview = (ListView) findViewById(R.id.paygrid);
		// Only names and icons go to the adapter. The address is looked up by position when a
		// button is clicked.
		adapter = new SafePayAdapter(SafePayActivity.this, nameString, icons);
		gridview.setAdapter(adapter);
		gridview.setSelection(-1);// 首选项置空,否则默认会选择第一个
	}
	
	public class SafePayAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		String[] name;
		Integer[] iconarray;
		private class ViewHolder{
			ImageView iv;
			TextView tv;
			Button bt;
		}
		
		public SafePayAdapter(Context context, String[] name, Integer[] iconarray) {
			inflater = LayoutInflater.from(context);
			this.name = name;
			this.iconarray = iconarray;
		}

		@Override
		public int getCount() {
			return name.length;
		}

		/**
		 * Returns the boxed position, not the app name.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// View-holder pattern: rows are inflated only when no recycled view is offered, and
			// their child views are cached in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.safepay_list_item, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.img);
				holder.tv = (TextView) convertView.findViewById(R.id.text);
				holder.bt = (Button) convertView.findViewById(R.id.button);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is scaled with ICON_SIZE on every bind, including rebinds of recycled rows.
			holder.iv.setBackgroundDrawable(CanvasMethod.scaleDrawableSize(getResources().getDrawable(iconarray[position]),ICON_SIZE));
			holder.tv.setText(name[position]);
			// The listener is replaced on every bind, so a recycled row's button opens the dialog
			// for its current position.
			holder.bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					createDownDialog(addressString[position],name[position]);
				}
			});
			
			return convertView;
		}
	}
	
	private void createDownDialog(String path,String appname){
		customBuilder.setTitle(appname)
        .setContentView(getTextView(path))
        .setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        
                    }
                });
		dialog = customBuilder.create();
	    dialog.show();
	}
	
	/**
	 * Builds the dialog body: a vertical layout with 5-pixel padding holding the link line and
	 * then the description line.
	 */
	private View getTextView(String path){ 
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(5, 5, 5, 5);
		
		TextView linkView = getTextView();
		linkView.setTextSize(20);
		// With path "p" and label "L", the format yields <a href="p"><u>L</u></a>, and fromHtml
		// renders L as an underlined link.
		String htmlLinkText = "<a href=\"%s\"><u>%s</u></a>";
		String urlString=String.format(htmlLinkText, path,DataMethod.getString(this, R.string.safepay_app_adress));
		linkView.setText(Html.fromHtml(urlString));
		// The link is only followed when isNetAvailableNotips reports a network. Without one, the
		// text shows but tapping it does not open the address.
		if (DataMethod.isNetAvailableNotips(this))
			linkView.setMovementMethod(LinkMovementMethod.getInstance());
		linearLayout.addView(linkView);  
		// The boolean result of isNetAvailable is not used. The listener then cancels the current
		// dialog if there is one.
		linkView.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				DataMethod.isNetAvailable(SafePayActivity.this);
				if (dialog!=null) {
					dialog.cancel();
				}
			} 
		});
		
		TextView desView = getTextView();
		desView.setText(DataMethod.getString(this, R.string.safepay_app_download_des));
		linearLayout.addView(desView); 
		return linearLayout; 
	} 
	
	/**
	 * The no-argument overload makes a plain TextView in the little_black color, which the path
	 * overload uses for both of its lines.
	 */
	private TextView getTextView(){ 
		TextView textView=new TextView(this);
		textView.setTextColor(getResources().getColor(R.color.little_black));
		return textView; 
	} 
}
