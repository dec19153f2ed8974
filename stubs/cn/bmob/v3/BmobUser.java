package cn.bmob.v3;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * Stand-in for the Bmob user service's user (not served by any registry): sign-up, login by
 * account or SMS code, the current user, log out, password change and update by object id, all
 * kept in memory in this process. Listeners are called at once with null or a BmobException.
 */
public class BmobUser {
    private static final List<BmobUser> users = new ArrayList<>();
    private static BmobUser current;

    private String objectId;
    private String username;
    private String password;
    private String mobilePhoneNumber;

    public String getObjectId() {
        return objectId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /** Stores this user with a new object id; a blank user name or password, or a taken user name or phone, is refused. */
    public <T> void signUp(SaveListener<T> listener) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            listener.done(null, new BmobException(301, "username or password empty"));
            return;
        }
        synchronized (users) {
            for (BmobUser user : users) {
                if (user.username.equals(username) || user.mobilePhoneNumber.equals(mobilePhoneNumber)) {
                    listener.done(null, new BmobException(202, "username or phone already taken"));
                    return;
                }
            }
            objectId = UUID.randomUUID().toString().substring(0, 10);
            users.add(this);
        }
        listener.done((T) this, null);
    }

    /** Logs in the user whose name or phone is account and whose password matches. */
    public static <T> void loginByAccount(String account, String password, LogInListener<T> listener) {
        login(find(account, password), listener);
    }

    /** Logs in the user with that phone when the code is the one BmobSMS made for it. */
    public static <T> void loginBySMSCode(String phone, String code, LogInListener<T> listener) {
        login(BmobSMS.check(phone, code) ? find(phone, null) : null, listener);
    }

    private static BmobUser find(String account, String password) {
        synchronized (users) {
            for (BmobUser user : users) {
                if ((account.equals(user.username) || account.equals(user.mobilePhoneNumber))
                        && (password == null || password.equals(user.password))) {
                    return user;
                }
            }
        }
        return null;
    }

    private static <T> void login(BmobUser user, LogInListener<T> listener) {
        if (user == null) {
            listener.done(null, new BmobException(101, "login failed"));
        } else {
            current = user;
            listener.done((T) user, null);
        }
    }

    public static <T> T getCurrentUser(Class<T> clazz) {
        return clazz.isInstance(current) ? clazz.cast(current) : null;
    }

    public static void logOut() {
        current = null;
    }

    public static void updateCurrentUserPassword(String oldPassword, String newPassword, UpdateListener listener) {
        if (current == null || !current.password.equals(oldPassword)) {
            listener.done(new BmobException(210, "old password incorrect"));
        } else {
            current.password = newPassword;
            listener.done(null);
        }
    }

    /** Copies the fields set on this object onto the stored user with that object id. */
    public void update(String objectId, UpdateListener listener) {
        BmobUser target = null;
        synchronized (users) {
            for (BmobUser user : users) {
                if (user.objectId.equals(objectId)) {
                    target = user;
                }
            }
        }
        if (target == null || !target.getClass().isInstance(this)) {
            listener.done(new BmobException(101, "object not found"));
            return;
        }
        try {
            for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    field.setAccessible(true);
                    if (!Modifier.isStatic(field.getModifiers()) && field.get(this) != null) {
                        field.set(target, field.get(this));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            listener.done(new BmobException(9015, e.toString()));
            return;
        }
        listener.done(null);
    }
}
