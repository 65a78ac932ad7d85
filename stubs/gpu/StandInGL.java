package gpu;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A stand-in for the GPU, which these machines lack: a GL10 that records each call with its
 * arguments and hands out texture names from glGenTextures. It draws nothing.
 */
public class StandInGL implements InvocationHandler {
	public static class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}
	}

	public final List<Call> calls = new ArrayList<Call>();
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, this);
	private int lastTexture;

	public Object invoke(Object proxy, Method method, Object[] args) {
		calls.add(new Call(method.getName(), args));
		if (method.getName().equals("glGenTextures")) {
			// glGenTextures(n, textures, offset)
			int[] textures = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				textures[(Integer) args[2] + i] = ++lastTexture;
			}
		}
		return null;
	}
}
