package com.evtetro.mengmeng.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.widget.TextView;

import com.evtetro.mengmeng.R;
import com.evtetro.mengmeng.activity.MainPicListActivity_;
import com.evtetro.mengmeng.activity.NoChildActivity_;

/** J1, stored user: starting the app again logs the user in without typing, on the no-child screen or the main list. */
public class StoredUserTest extends AccountJobTest {

	@Test
	public void storedUserLandsOnNoChildThenOnTheMainList() throws Exception {
		Api api = new Api().register("13800000011", "secret");
		logIn("13800000011", "secret");
		next(NoChildActivity_.class);
		restart();
		next(NoChildActivity_.class);

		api.addChild("小米", "妈妈");
		restart();
		next(MainPicListActivity_.class);
		settle();
		restart();
		TextView name = next(MainPicListActivity_.class).findViewById(R.id.headbar_name);
		assertEquals("小米", name.getText().toString());
		settle();
	}
}
