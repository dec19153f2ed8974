package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Stand-in for the Bmob user service's callback (not served by any registry): e is null on success.
 */
public abstract class UpdateListener {
    public abstract void done(BmobException e);
}
