/*
 * Shows a second-level list that mixes web services, section headers and phone-number entries, and
 * sends each tap to a query screen, an H5 page, a local detail page or a new copy of this
 * activity. initVar either builds the list from the databases for a first-level catalog id
 * (packageSvcs) or takes a serialized list from the intent. initView then hands that same list to
 * NumberSvcAdapter and uses it to resolve clicks by position, so initVar must run first. The
 * telbill branch builds a small balance/flow list and relaunches this activity with it, passing
 * phoneNumber and operator along for the SMS balance dialog.
 */
package com.zentezo.yellowpage.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.core.AppConstants;
import com.zentezo.yellowpage.adapter.NumberSvcAdapter;
import com.zentezo.yellowpage.db.CatalogDBManager;
import com.zentezo.yellowpage.db.NumbersDBManager;
import com.zentezo.yellowpage.db.ServiceDBManager;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.TelephonyUtils;

import java.util.ArrayList;

/****
 * 
 * 二级页面，常用、增值等 其他服务列表
 * 
 ****/
public class NumSvcActivity extends Activity {

	/**
	 * Replaced in initVar by the "title" extra, which may be null. The click handler overwrites it
	 * again and passes it on as the next screen's title.
	 */
	private String title = "返回";
	/**
	 * Type codes stored on each SvcsEntity; the click listener branches on them, and rows of
	 * NUM_SVC_TITLE are section headers that ignore taps.
	 */
	public static final int WEB_SVC = 0 ;
	public static final int NUM_SVC = 1 ;
	public static final int NUM_SVC_TITLE = 2 ;
	private TextView titleView ;
	private ImageView backView ;
	private ListView numSvclistView ; 
	private NumberSvcAdapter adapter ; 
	/**
	 * The same list object is given to the adapter and indexed by click position, so list order
	 * must match the rows shown.
	 */
	private ArrayList<SvcsEntity> svcsList ;
	private Intent detailIntent ;
	public static final String CURRENT_PAGE = "secondpage";
	private String lastPage ;
	private String catalogId ;
	/**
	 * Set from extras in initVar; getBalanceAndFlow supplies both when it relaunches this
	 * activity, and otherwise they may be null when passed to getNumOperatorToSend.
	 */
	private String phoneNumber ; //用户手机号码
	private String operator ; //用户所使用的运营商
	/**
	 * Filled only by packageSvcs, with the second-level catalogs under catalogId.
	 */
	private ArrayList<CatalogEntity> secondCatalogsList ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_numsvc_common_layout);
		// Must precede initView, which builds the adapter from svcsList.
		initVar();
		initView();
		// catalogId is null here when the list came in through the "svcs" extra.
		UsingLogs.pageStateEvent(CURRENT_PAGE, catalogId, lastPage, null);
	}
	
	private void initVar(){
		Intent intent = getIntent() ;
		title = intent.getStringExtra("title") ;
		lastPage = intent.getExtras().getString("lastPage");
		catalogId = intent.getExtras().getString("catalogId");//传递过来的第一级目录的id
		// A null or empty catalogId falls back to the serialized list; the relaunch from
		// getBalanceAndFlow carries no catalogId and takes that branch.
		if(!TextUtils.isEmpty(catalogId)){//如果传递的是一级目录的id,则将该目录下的服务和号码全部打包到svcsList中
			svcsList = packageSvcs(catalogId) ;
		}else{
			svcsList = (ArrayList<SvcsEntity>)intent.getSerializableExtra("svcs") ;//否则直接获取传递过来的服务列表
		}
		phoneNumber = intent.getStringExtra("phoneNumber");
		operator = intent.getStringExtra("operator");
	}
	
	private void initView(){
		titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText(title);
		backView = (ImageView)findViewById(R.id.iv_back) ;
		backView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/***
		 * 第一级：常用入口的其他条目列表
		 ***/
		numSvclistView = (ListView)findViewById(R.id.lv_num_svc);
		adapter = new NumberSvcAdapter(this, svcsList);
		numSvclistView.setAdapter(adapter);
		
		numSvclistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows (type 2) fall through without opening anything.
				int type = svcsList.get(position).getType();// svcsList里有3种不同type的对象，title，webservice，number(http)
				if(type != NumSvcActivity.NUM_SVC_TITLE){
					if(type == WEB_SVC){//WEB_SVC = 0 表示webservice对象（网络服务）
						ServiceEntity entity = svcsList.get(position).getServiceEntity();
						if("yecx".equals(entity.getType())){//type[yecx].余额查询
							UsingLogs.clickCommonEvent(CURRENT_PAGE, "service", "yecx");
							// The list built by getBalanceAndFlow has two entries only when the
							// operator prefix matched, e.g. yecx plus llcx; with network and two
							// entries the query screen opens, otherwise the SMS dialog is shown.
							if(TelephonyUtils.isNetWorkEnabled() && svcsList.size()>1){//有网络且有流量查询，进入查询界面
								title = entity.getName();
								detailIntent = new Intent(NumSvcActivity.this, FeiXinCheckActivity.class);
								detailIntent.putExtra("phoneNumber", phoneNumber);
								detailIntent.putExtra("type", "yecx");
							}else{//无网络或者没有流量查询选项，就发送短信查询余额
								showCheckDialog();
								// Returns before the shared tail, because detailIntent was not set
								// on this path.
								return;
							}
						}else if("llcx".equals(entity.getType())){//type[llcx]，流量查询
							UsingLogs.clickCommonEvent(CURRENT_PAGE, "service", "llcx");
							if(!TelephonyUtils.isNetWorkEnabled()){//如果没网络，则提示
								showNoticeDialog("请检查网络是否正常启用，再进行查询！");
								return;
							}
							title = entity.getName();
							detailIntent = new Intent(NumSvcActivity.this,FeiXinCheckActivity.class);
							detailIntent.putExtra("phoneNumber", phoneNumber);
							detailIntent.putExtra("type", "llcx");
						}else if("telbill".equals(entity.getType())){//类型标识为telbill的话表示话费查询
							// Logs the entity id rather than the type string used by the yecx and
							// llcx branches.
							UsingLogs.clickCommonEvent(CURRENT_PAGE, "service", entity.getId());
							getBalanceAndFlow(entity.getName());//用户获得自身的手机号码和所使用运营商，并跳转到话费流量查询界面
							return;
						} else{//其他服务，打开网页
							UsingLogs.clickCommonEvent(CURRENT_PAGE, "service", entity.getId());
							detailIntent = new Intent(NumSvcActivity.this, H5Activity.class);
							title = entity.getName();
							detailIntent.putExtra("entity", svcsList.get(position).getServiceEntity());
							String url = entity.getPath();
							detailIntent.putExtra("url", url);
							detailIntent.putExtra("urltype", 0);
						}
					}else{//type为1，号码对象
						// Only the first catalog id of the number is used to look up the heading;
						// a missing catalog or empty name falls back to 服务热线.
						String catalogId = svcsList.get(position).getNumberEntity().getCatalogIds().get(0);//获得当前第二级目录的id
						CatalogDBManager cmanager = CatalogDBManager.getInstance(NumSvcActivity.this);
						CatalogEntity tmpEntity = cmanager.getCatalogById(catalogId);
						title = tmpEntity == null ? null : tmpEntity.getName();
						if(title == null || "".equals(title)){
							title = "服务热线";
						}
						//这里开始需要判断有没有网络
						String pageId = svcsList.get(position).getNumberEntity().getPageId();
						if(TelephonyUtils.isNetWorkEnabled()){//有网络，打开网页详情
							UsingLogs.clickCommonEvent(CURRENT_PAGE, "number_net", pageId);
							 // Detail URL is the constant prefix followed directly by pageId.
							 String url = AppConstants.YELLOWPAGE_NUMBER_URL+pageId ;
					            detailIntent = new Intent(NumSvcActivity.this, H5Activity.class) ;
					            detailIntent.putExtra("urltype", 2) ;
					            detailIntent.putExtra("url", url);
					            detailIntent.putExtra("pageId", pageId);
						}else{//无网络，则只能查自己手机的本地的号码了
							UsingLogs.clickCommonEvent(CURRENT_PAGE, "number_local", pageId);
							detailIntent = new Intent(NumSvcActivity.this, NumSvcDetailActivity.class);
							detailIntent.putExtra("entity", svcsList.get(position).getNumberEntity());
						}
					}
					// Shared tail: every branch that reaches here has set detailIntent and title.
					detailIntent.putExtra("lastPage", CURRENT_PAGE);
					detailIntent.putExtra("title", title);
					startActivity(detailIntent);
				}
			}
		});
	}
	
	/**
	 * Adds the closing transition; it also runs when the back icon calls finish.
	 */
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
	}

	/**
	 * Every launch from this screen, including the self-relaunch in getBalanceAndFlow, gets the
	 * opening transition.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		this.overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
	}
	
	/***
	 **  用户获得自身的手机号码和所使用运营商，并跳转到话费流量查询界面
	 ***/
	private void getBalanceAndFlow(String title) {
		// Reads the line number and subscriber id; when the subscriber id is null the SIM serial
		// number is used in its place.
		TelephonyManager phoneMgr = (TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
	    String phoneNum = phoneMgr.getLine1Number();
	    String imsi = phoneMgr.getSubscriberId();//有些手机获取不到该值，这时需要调用getSimSerialNumber()方法获取序列号
	    if(imsi == null){
	    	imsi = phoneMgr.getSimSerialNumber() ;
	    }
	    // At least five characters are required because the operator prefix below is substring(0,
	    // 5).
	    if(imsi == null || "".equals(imsi) || imsi.length()<5){
	    	new AlertDialog.Builder(NumSvcActivity.this).setTitle("提示").setMessage("当前手机号码无法获取，请致电运营商查询！")
			.setPositiveButton("确定",null).show();
	    	return ;
	    }
	    //获取电话号码
	    if (phoneNum == null || "".equals(phoneNum)) {//获取不到号码则提示
	    	new AlertDialog.Builder(NumSvcActivity.this).setTitle("提示").setMessage("当前手机号码无法获取，请致电运营商查询！")
	    	.setPositiveButton("确定",null).show();
	    	return;
		}
	    //标记运营商
		String operator = imsi.substring(0, 5);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("phoneNumber", phoneNum);
		bundle.putString("operator", operator);
		//根据不同的运营商，显示不同的功能
		ArrayList<SvcsEntity> BFsvcsList = new ArrayList<SvcsEntity>();
		SvcsEntity svcsEntity = new SvcsEntity();
		ServiceEntity svcentity = new ServiceEntity();
		svcentity.setName("余额查询");
		svcentity.setType("yecx");
		svcsEntity.setServiceEntity(svcentity);
		svcsEntity.setType(NumSvcActivity.WEB_SVC);
		BFsvcsList.add(svcsEntity);
		// For example, the prefix "46000" yields two entries, yecx then llcx; any other prefix
		// yields only yecx.
		if("46000".equals(operator)||"46002".equals(operator)||"46007".equals(operator)){
			//中国移动
			SvcsEntity entity = new SvcsEntity();
			svcentity = new ServiceEntity();
			svcentity.setName("流量查询");
			svcentity.setType("llcx");
			entity.setServiceEntity(svcentity);
			entity.setType(NumSvcActivity.WEB_SVC);
			BFsvcsList.add(entity);
			
		}
		bundle.putSerializable("svcs", BFsvcsList);
		// Relaunches this activity; with no catalogId, its initVar reads the list from "svcs".
		Intent intent = new Intent(NumSvcActivity.this, NumSvcActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/***
	 **  显示短信提示框，询问用户是否发送短信查询话费余额
	 ***/
	private void showCheckDialog(){
		new AlertDialog.Builder(this).setTitle("提示").setMessage("您的手机将向运营商发送一条短信查询话费余额")
			.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Uses this instance's phoneNumber and operator extras.
					TelephonyUtils.getInstance(NumSvcActivity.this).getNumOperatorToSend(phoneNumber,operator);
				}
			}).setNegativeButton("取消",null).show();
	}
	
	/***
	 **  提示框
	 **@param notice 提示信息
	 ***/
	private void showNoticeDialog(String notice){
		new AlertDialog.Builder(this).setTitle("提示").setMessage(notice)
			.setPositiveButton("确定",null).show();
	}
	
	/***
	 * 打包不同type的service对象：
	 * 一级目录下的服务，以及其二级目录下的所有号码
	 * @param catalogId
	 ***/
	private ArrayList<SvcsEntity> packageSvcs(String catalogId){
		// Writes the svcsList field directly and returns the same object, so the assignment in
		// initVar stores it again.
		svcsList = new ArrayList<SvcsEntity>();
		/**--------------  1. 获得webservice服务   ----------------**/
		ServiceDBManager manager = ServiceDBManager.getInstance(this);
		ArrayList<ServiceEntity> serviceList = manager.getServiceListById(catalogId);//获得该目录下的服务
		
		// Looks up the second-level catalogs before the services are added; they are used in step
		// 2.
		secondCatalogsList =  CatalogDBManager.getInstance(App.getAppContext()).getCatalogListById(catalogId);//通过一级目录id去查找二级目录的集合
		if(serviceList != null && !serviceList.isEmpty()){
			for (int i = 0; i < serviceList.size(); i++) {
				ServiceEntity sEntity = serviceList.get(i);
				SvcsEntity entity = new SvcsEntity();
				entity.setServiceEntity(sEntity);
				entity.setType(NumSvcActivity.WEB_SVC);
				svcsList.add(entity);
				
			}
		}
		
		/**--------------   2. 获得二级目录的号码集合（包含title）   ----------------**/
		if(secondCatalogsList != null && secondCatalogsList.size()>0){
			for (int i = 0; i < secondCatalogsList.size(); i++) {
				ArrayList<NumberEntity> numberList = NumbersDBManager.getInstance(NumSvcActivity.this).getNumbersListById(secondCatalogsList.get(i).getCatalogId());//获取每个二级目录下的号码
				// Catalogs with no numbers get no header row.
				if(numberList != null && numberList.size() > 0){
					SvcsEntity entity = new SvcsEntity();
					entity.setType(NumSvcActivity.NUM_SVC_TITLE);
					entity.setTypeName(secondCatalogsList.get(i).getName());
					svcsList.add(entity);
					for(int j=0; j<numberList.size(); j++){
						NumberEntity numberEntity = numberList.get(j);
						SvcsEntity tEntity = new SvcsEntity();
						tEntity.setNumberEntity(numberEntity);
						tEntity.setType(NumSvcActivity.NUM_SVC);
						svcsList.add(tEntity);
					}
				}
					
			}
		}else{//没有二级目录，则显示一级目录下的号码
			// Without second-level catalogs, the 常用号码 header is added even if the first-level
			// catalog has no numbers.
			SvcsEntity entity = new SvcsEntity();
			entity.setType(NumSvcActivity.NUM_SVC_TITLE);
			entity.setTypeName("常用号码");
			svcsList.add(entity);
			ArrayList<NumberEntity> numberList = NumbersDBManager.getInstance(NumSvcActivity.this).getNumbersListById(catalogId);
			if(numberList != null && numberList.size() > 0){
				for(int j=0; j<numberList.size(); j++){
					NumberEntity numberEntity = numberList.get(j);
					SvcsEntity tEntity = new SvcsEntity();
					tEntity.setNumberEntity(numberEntity);
					tEntity.setType(NumSvcActivity.NUM_SVC);
					svcsList.add(tEntity);
				}
			}
		}
		
		
		return svcsList ;
	}
}
