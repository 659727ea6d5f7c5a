package com.syverel.lonner.lonner;

import android.app.Application;

import com.syverel.manysdk.channel.ChannelBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GetClassByChannelId {
    /**
     * Instantiates the channel SDK class selected by the given id.
     */
    public ChannelBase getClassByChinnalId(int classId) throws IllegalAccessException, InstantiationException {
        // Ids 1, 2 and 3 each name one channel class, loaded by reflection so a build only needs
        // the class it packs; a failed lookup is only logged. Another id, or a class that isn't
        // there, gives null, which initChannel takes as the official channel.
        Class<ChannelBase> channelSdkClass = null;
        if (classId == 1) {
            try {
                channelSdkClass = (Class<ChannelBase>) Class.forName("com.example.libaiqiyiwy.ChannelAiqiyiWy");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (classId == 2) {
            try {
                channelSdkClass = (Class<ChannelBase>) Class.forName("com.syverel.liblenovo.ChannelLenovo");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (classId == 3) {
            try {
                channelSdkClass = (Class<ChannelBase>) Class.forName("com.example.libucpgc.ChannelUcGpc");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // newInstance needs a no-argument constructor on the chosen class.
        return channelSdkClass == null ? null : channelSdkClass.newInstance();
    }

    public void iqiyiInitFunc(Application context) throws IllegalAccessException, InstantiationException {
        try {
            Class<?> clazz = Class.forName("com.iqiyi.iflex.iFlex");
            Method method = clazz.getMethod("init", Application.class);
            // init is static, so invoke ignores the receiver passed; exceptions thrown inside init
            // arrive wrapped in InvocationTargetException.
            method.invoke(clazz, context);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }


    }



}
