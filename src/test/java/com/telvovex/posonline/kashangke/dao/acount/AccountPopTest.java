package com.telvovex.posonline.kashangke.dao.acount;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.adapter.PopAdapter;
import com.telvovex.posonline.kashangke.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The login page's saved accounts: kept in AccountDao, listed and deleted in the PopAdapter list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountPopTest {

    @Test
    public void savedAccountsAreListedAndDeletedFromThePopList() {
        Context context = RuntimeEnvironment.getApplication();
        AccountDao dao = new AccountDao(context);
        dao.insert("demo", "123456", "zh");
        dao.insert("agent", "654321", "zh");
        dao.insert("demo", "abcdef", "zh");
        dao.insert("other", "x", "en");

        ArrayList<User> users = dao.getAllAccount("zh");
        assertEquals(2, users.size());
        assertEquals("demo", users.get(0).getAccount());
        assertEquals("abcdef", users.get(0).getPassword());
        assertEquals("agent", users.get(1).getAccount());

        ArrayList<String> names = new ArrayList<>();
        for (User u : users) {
            names.add(u.getAccount());
        }
        PopAdapter adapter = new PopAdapter(context, names);
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, null);
        assertEquals("agent", ((TextView) row.findViewById(R.id.tv_account)).getText().toString());

        row.findViewById(R.id.tv_delete).performClick();
        assertEquals(1, adapter.getCount());
        assertEquals(1, dao.getAllAccount("zh").size());
        assertEquals("demo", dao.getAllAccount("zh").get(0).getAccount());
    }
}
