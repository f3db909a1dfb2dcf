/*
 * Lists the phone's contacts so the user can invite them to join a child's family, grouped into
 * contacts who are already registered and those who are not. afterViews installs an empty adapter
 * and starts initData on a background thread. initData loads the numbers already invited for this
 * user and child, reads the device contacts, and hands them back to the UI thread. The UI thread
 * sends the numbers to the server and builds the grouped list from the users it returns. Pressing
 * a row's invite button sends a server invite to a registered user, or gets an invite code and
 * opens an SMS to an unregistered one. On success the number is saved in the DAO and added to
 * invitedPhones, so the row shows as invited.
 */
package com.evtetro.mengmeng.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.db.ContactsInviteDAO;
import com.evtetro.mengmeng.domain.Contacts;
import com.evtetro.mengmeng.http.ListCallBackHandler;
import com.evtetro.mengmeng.http.SingleCallBackHandler;
import com.evtetro.mengmeng.http.UserHttpService;
import com.evtetro.mengmeng.keeper.UserKeeper;
import com.evtetro.mengmeng.util.Constants;
import com.evtetro.mengmeng.util.ContactsUtil;
import com.evtetro.mengmeng.vo.ChildVO;
import com.evtetro.mengmeng.vo.FamilyUserVO;
import com.evtetro.mengmeng.vo.InviteVO;
import com.evtetro.mengmeng.vo.ResultVO;
import com.evtetro.mengmeng.vo.UserVO;
import com.evtetro.mengmeng.widget.LinerPicBtnSelector;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.invite_contacts_activity)
public class InviteContactsActivity extends BaseActivity{
	@ViewById(R.id.contacts)ListView contactsView;
	@ViewById(R.id.no_auth)TextView noAuth;
	/**
	 * Required extra; its chid scopes both the stored invitations and the invite requests.
	 */
	@Extra ChildVO child;
	List<Contacts> contactsList;
	ContactsAdapter contactsAdapter;
	ContactsInviteDAO contactsInviteDAO;
	/**
	 * Filled on the background thread, read by getView to show the invited label, and appended
	 * after each successful invite.
	 */
	List<String> invitedPhones;
	
	@AfterViews
	void afterViews(){
		contactsList = new ArrayList<>();
		contactsAdapter = new ContactsAdapter();
		contactsView.setAdapter(contactsAdapter);
		initData();
	}
	
	@Background
	void initData(){
		contactsInviteDAO = new  ContactsInviteDAO();
		// The invited numbers are stored per current user and child, so the same contact
		// can show as invited for one child and not another.
		invitedPhones = contactsInviteDAO.queryAll(UserKeeper.getCurrUserVO().getUid(), child.getChid());
		List<Contacts> contactses = ContactsUtil.queryAll();
		
		// An empty contact list shows the no_auth text and skips the server query entirely.
		if(contactses.isEmpty()){
			setNoAuthVisibility(View.VISIBLE);
		} else {
			setNoAuthVisibility(View.GONE);
			queryUserByContacts(contactses);
		}
	}
	
	@UiThread
	void setNoAuthVisibility(int visibility){
		noAuth.setVisibility(visibility);
	}
	
	@UiThread
	void queryUserByContacts(final List<Contacts> contactses){
		// Contacts with no phone are left out of the request but still appear in the list below,
		// as new users.
		List<String> allPhones = new ArrayList<>();
		for (Contacts contacts : contactses) {
			if(contacts.getPhone() != null){
				allPhones.add(contacts.getPhone());
			}
		}
		UserHttpService.queryUserByContacts(allPhones, new ListCallBackHandler<UserVO>() {
			@Override
			public void onListResult(ResultVO resultVO, List<UserVO> list,
					int total) {
				// A failed result is only toasted; processing continues, and a null or empty list
				// puts every contact under the new-user header.
				if(!resultVO.isOk()){
					Toast.makeText(InviteContactsActivity.this, resultVO.getMessage(), Toast.LENGTH_SHORT).show();
				}
				List<Contacts> newUsers = new ArrayList<>();
				List<Contacts> oldUsers = new ArrayList<>();
				
				if(list == null || list.size() == 0){
					newUsers = contactses;
				} else {
					// Users are keyed by phone with exact string matching, so a contact whose
					// number is formatted differently from the server's lands among new users;
					// duplicate phones in the reply keep the last user.
					Map<String, UserVO> userMap = new HashMap<String, UserVO>(list.size());
					for (UserVO userVO : list) {
						userMap.put(userVO.getPhone(), userVO);
					}
					for (Contacts contacts : contactses) {
						UserVO userVO = userMap.get(contacts.getPhone());
						if(userVO != null){
							contacts.setUserVO(userVO);
							oldUsers.add(contacts);
						} else {
							newUsers.add(contacts);
						}
					}
				}
				
				// Each group is preceded by a header entry that has only a display name and no id,
				// which getView renders as a label. For example, 2 registered and 3 unregistered
				// contacts give 7 rows: header, 2, header, 3.
				if(oldUsers.size() > 0){
					Contacts contacts = new Contacts();
					contacts.setDisplayName(getString(R.string.old_user_hint));
					contactsList.add(contacts);
					contactsList.addAll(oldUsers);
				}
				
				if(newUsers.size() > 0){
					Contacts contacts = new Contacts();
					contacts.setDisplayName(getString(R.string.new_user_hint));
					contactsList.add(contacts);
					contactsList.addAll(newUsers);
				}
				
				// The adapter keeps this same list object rather than a copy, so later
				// notifyDataSetChanged calls reflect it directly.
				contactsAdapter.setMdata(contactsList);
			}
		});
	}
	
	@Click(R.id.back)
	void onBack(){
		finish();
	}
	
	class ContactsAdapter extends BaseAdapter {
		List<Contacts> mData = new ArrayList<Contacts>();
		
		public void setMdata(List<Contacts> data){
			mData = data;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Contacts getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			final ViewHolder viewHolder;
			// Header rows are plain TextViews that are never reused, so a recycled TextView is
			// discarded and a fresh selector row with its holder is built instead.
			if(convertView != null && !(convertView instanceof TextView)){
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = new LinerPicBtnSelector(getActivity());
				viewHolder = new ViewHolder();
				viewHolder.linerPicBtnSelector = (LinerPicBtnSelector) convertView;
				convertView.setTag(viewHolder);
				convertView.setClickable(true);
			}
			
			final Contacts contacts = getItem(position);
			// Entries without an id are section headers
			if(contacts.getId() == null){
				TextView textView =  new TextView(getActivity());
				textView.setText(contacts.getDisplayName());
				textView.setTextSize(14.5f);
				textView.setTextColor(getResources().getColor(R.color.font_light_gray));
				textView.setBackgroundColor(getResources().getColor(R.color.light_gray));
				// Header height is a raw pixel value, not scaled for screen density.
				textView.setHeight(80);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(getResources().getDimensionPixelSize(R.dimen.contentMarginEdgeInner), 0, 0, 0);
				view = textView;
			} else {
				viewHolder.linerPicBtnSelector.leftContent.setText(contacts.getDisplayName());
				viewHolder.linerPicBtnSelector.leftDesc.setText(contacts.getPhone());
				// The invited label depends only on whether this phone number is in invitedPhones,
				// whichever way it was invited.
				if(contacts.getPhone() != null && invitedPhones.contains(contacts.getPhone())){
					viewHolder.linerPicBtnSelector.rightText.setVisibility(View.VISIBLE);
					viewHolder.linerPicBtnSelector.rightText.setText(R.string.invited);
				} else {
					viewHolder.linerPicBtnSelector.rightText.setVisibility(View.GONE);
				}
				
				viewHolder.linerPicBtnSelector.rightButton.setText(R.string.invite);
				// The click handler reads its contact from the button tag, which is reset on every
				// getView, so a recycled row acts on the contact it currently shows.
				viewHolder.linerPicBtnSelector.rightButton.setTag(contacts);
				viewHolder.linerPicBtnSelector.rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Contacts contacts = (Contacts) v.getTag();
						if(contacts.getPhone() == null){
							return;
						}
						
						// Registered contacts get a direct in-app invite to their user record; all
						// others go through the invite-code SMS path.
						if(contacts.getUserVO() != null){
							InviteVO inviteVO = new InviteVO();
							inviteVO.setChild(child);
							inviteVO.setFromUser(new FamilyUserVO().setUid(UserKeeper.getCurrUserVO().getUid()));
							inviteVO.setToUser(contacts.getUserVO());
							UserHttpService.createInvite(inviteVO, new SingleCallBackHandler<Object>(){
								@Override
								public void onResult(ResultVO resultVO, Object data) {
									if(resultVO.isOk()){
										// Only on success is the phone persisted, added to the
										// in-memory list and the list refreshed, so the row
										// switches to the invited label.
										contactsInviteDAO.create(UserKeeper.getCurrUserVO().getUid(), child.getChid(), contacts.getUserVO().getPhone());
										invitedPhones.add(contacts.getUserVO().getPhone());
										Toast.makeText(InviteContactsActivity.this, R.string.invite_success, Toast.LENGTH_SHORT).show();
										contactsAdapter.notifyDataSetChanged();
									} else {
										Toast.makeText(InviteContactsActivity.this, resultVO.getMessage(), Toast.LENGTH_SHORT).show();
									}
								}
							});
						} else {
							UserHttpService.createInviteCode(child.getChid(), new SingleCallBackHandler<String>(){
								@Override
								public void onResult(ResultVO resultVO,String data) {
									if(resultVO.isOk()){
										Uri dataResult;
										if(contacts.getPhone() != null){
											dataResult = Uri.parse("smsto:" + contacts.getPhone());
										} else {
											dataResult = Uri.parse("smsto:");
										}
								        Intent it = new Intent(Intent.ACTION_SENDTO, dataResult);  
								        // The message text is formatted from the child's name and
								        // the server-issued code, and passed through the sms_body
								        // extra to the SMS app.
								        it.putExtra("sms_body", getString(R.string.invite_detail,child.getName(),data));  
								        
								        // The number is recorded as invited as soon as the code is
								        // issued, before the SMS app opens.
								        contactsInviteDAO.create(UserKeeper.getCurrUserVO().getUid(), child.getChid(), contacts.getPhone());
								        invitedPhones.add(contacts.getPhone());
								        Toast.makeText(InviteContactsActivity.this, R.string.invite_success, Toast.LENGTH_SHORT).show();
								        contactsAdapter.notifyDataSetChanged();
								        startActivity(it);
									} else {
										Toast.makeText(InviteContactsActivity.this, resultVO.getMessage(), Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
						
					}
				});
				
				// Registered contacts show their avatar and a blue button; unregistered ones hide
				// the image and get a green button.
				if(contacts.getUserVO() != null){
					viewHolder.linerPicBtnSelector.leftImg.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(contacts.getUserVO().getAvatar(), viewHolder.linerPicBtnSelector.leftImg, Constants.DEFAULT_CHILD_AVATAR_OPTS);
					
					viewHolder.linerPicBtnSelector.rightButton.setBackgroundResource(R.drawable.button_blue_edge_default);
					viewHolder.linerPicBtnSelector.rightButton.setTextColor(getResources().getColor(R.color.blue));
				} else {
					viewHolder.linerPicBtnSelector.leftImg.setVisibility(View.GONE);
					viewHolder.linerPicBtnSelector.rightButton.setBackgroundResource(R.drawable.button_green_edge_default);
					viewHolder.linerPicBtnSelector.rightButton.setTextColor(getResources().getColor(R.color.green));
				}
				view = convertView;
			}
			
			
			return view;
		}
		
	}

	/**
	 * Holds the row widget and is stored as the row's tag, so a recycled view can reach it without
	 * a lookup.
	 */
	public static class ViewHolder {
		public LinerPicBtnSelector linerPicBtnSelector;
	}
}
