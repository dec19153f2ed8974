package com.garvator.kaixue.Model.ShareIntent;

import android.content.Context;
import android.content.Intent;

import com.garvator.kaixue.Control.MainActivity;

public class ShareIntent {
    public void share(Context context, String... link){
        Intent intent = new Intent(Intent.ACTION_SEND);

        // For ("a", "b") the shared text is "a\nb\n", and with no strings it is empty.
        StringBuffer sb = new StringBuffer();
        for(String s : link){
            sb.append(s).append("\n");
            }
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        intent.setType("text/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent = Intent.createChooser(intent,"分享");
        MainActivity.sInstance.startActivity(intent);
    }
}
