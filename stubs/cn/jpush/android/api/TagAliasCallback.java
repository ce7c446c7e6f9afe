/*
 * Stand-in for cn.jpush.android.api.TagAliasCallback of the JPush SDK, which no registry serves:
 * answers JPushInterface.setAliasAndTags with a result code (0 = success) and the alias and tags
 * that were set.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
