package net.dralatix.reader.utils;

/**
 * 宿主的偏好设置，与库的 PreferenceHelper 同一存储。
 */
public class PreferenceHelper extends com.dormetro.booklibrary.util.PreferenceHelper {
}
