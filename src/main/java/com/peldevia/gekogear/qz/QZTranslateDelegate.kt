package com.peldevia.gekogear.qz

import android.content.Context

import com.peldevia.gekogear.mstart.settings.preferences.TranslateDelegate

class QZTranslateDelegate(private val context: Context) : TranslateDelegate {

    override fun getTranslateById(text: String): String {
        return getStringByName(text)
    }

    private fun getStringByName(name: String) : String{
        // Looks up the name in this app's package. If absent (id 0), the name itself is
        // returned.
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return  if(id > 0){// 找到了就返回多语言文字串
            context.resources.getString(id)
        }else{
            name
        }
    }
}
