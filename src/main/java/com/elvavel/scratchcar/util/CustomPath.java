/*
 * Records every moveTo and lineTo as a {type, x, y} triple before passing it on to Path, so the
 * list can be serialized and replayed. readObject rebuilds the path from that list, and
 * WScratchView reads the same list through getActions to recompute which cells were scratched.
 */
package com.elvavel.scratchcar.util;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A Path that survives Java serialization: it keeps its own moves and lines as {type, x, y} and
 * rebuilds itself from them when it is read back.
 */
public class CustomPath extends Path implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Codes stored in action[0]; readObject replays any value other than MOVE as a line.
	 */
	public static final float MOVE = 0, LINE = 1;
	private final ArrayList<float[]> actions = new ArrayList<float[]>();

	@Override
	public void moveTo(float x, float y) {
		actions.add(new float[] {MOVE, x, y});
		super.moveTo(x, y);
	}

	@Override
	public void lineTo(float x, float y) {
		actions.add(new float[] {LINE, x, y});
		super.lineTo(x, y);
	}

	public List<float[]> getActions() {
		return actions;
	}

	/**
	 * Only actions is in the stream, because Path itself is not Serializable. The replay calls
	 * super rather than this, so it does not append every action to the list a second time.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		for (float[] action : actions) {
			if (action[0] == MOVE)
				super.moveTo(action[1], action[2]);
			else
				super.lineTo(action[1], action[2]);
		}
	}
}
