/*
 * Hands out view IDs from process-wide static state guarded by the class lock. Freed IDs are
 * reused first-in first-out before new ones are generated.
 */
package cn.edu.vellelor.utils.service;

import android.view.View;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

/*
 * 为代码创建的组件分配ID。移除的ID会被再次分配；新ID来自View.generateViewId()，不会与资源ID冲突。
 */
public class ViewIDGenerator {

	private static final Set<Integer> usedIDs = new HashSet<>();
	private static final ArrayDeque<Integer> freeIDs = new ArrayDeque<>();

	private ViewIDGenerator() {
		super();
	}

	public static synchronized int nextID() {
		// Example: the first call gets 5 from generateViewId. removeID(5) queues it, so the next
		// call returns 5 again instead of generating a new ID.
		int id = freeIDs.isEmpty() ? View.generateViewId() : freeIDs.poll();
		usedIDs.add(id);
		return id;
	}

	// 只回收由nextID分配过的ID
	public static synchronized void removeID(int id) {
		// An ID absent from usedIDs is ignored, so an ID freed twice is queued only once.
		if (usedIDs.remove(id))
			freeIDs.add(id);
	}
}
