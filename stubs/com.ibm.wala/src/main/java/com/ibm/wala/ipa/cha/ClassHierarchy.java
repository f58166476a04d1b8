/*
 * Stand-in for WALA's ClassHierarchy (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.cha;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.wala.classLoader.BinaryDirectoryTreeModule;
import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.classLoader.ClassFileModule;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IClassLoader;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.classLoader.JarFileModule;
import com.ibm.wala.classLoader.Module;
import com.ibm.wala.classLoader.ShrikeCTMethod;
import com.ibm.wala.ipa.callgraph.AnalysisScope;
import com.ibm.wala.types.ClassLoaderReference;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.Selector;
import com.ibm.wala.types.TypeName;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.util.strings.Atom;

/**
 * The classes of a scope, read from their class files (names, supertypes, methods with their call
 * sites and line numbers; no other code).
 * Classes the scope excludes are left out; the first class of a name wins.
 */
public class ClassHierarchy implements IClassHierarchy {
	private final AnalysisScope scope;
	private final Map<TypeName, Klass> classes = new LinkedHashMap<TypeName, Klass>();

	private ClassHierarchy(AnalysisScope scope) {
		this.scope = scope;
	}

	/**
	 * Unlike WALA, which fails with ClassHierarchyException when java.lang.Object cannot be
	 * loaded, this stub builds a hierarchy without checking that any root class is present.
	 */
	public static ClassHierarchy make(AnalysisScope scope, IProgressMonitor monitor) throws ClassHierarchyException {
		ClassHierarchy cha = new ClassHierarchy(scope);
		try {
			for (ClassLoaderReference loader : scope.getLoaders()) {
				for (Module module : scope.getModules(loader)) {
					cha.load(loader, module);
				}
			}
		} catch (IOException e) {
			throw new ClassHierarchyException(e.toString());
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
		return cha;
	}

	private void load(ClassLoaderReference loader, Module module) throws IOException {
		if (module instanceof BinaryDirectoryTreeModule) {
			loadTree(loader, ((BinaryDirectoryTreeModule) module).getRoot());
		} else if (module instanceof ClassFileModule) {
			loadFile(loader, ((ClassFileModule) module).getFile());
		} else if (module instanceof JarFileModule) {
			for (Enumeration<JarEntry> e = ((JarFileModule) module).getJarFile().entries(); e.hasMoreElements();) {
				JarEntry entry = e.nextElement();
				if (entry.getName().endsWith(".class")) { //$NON-NLS-1$
					try (InputStream in = ((JarFileModule) module).getJarFile().getInputStream(entry)) {
						read(loader, in);
					}
				}
			}
		}
	}

	private void loadTree(ClassLoaderReference loader, File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					loadTree(loader, f);
				} else if (f.getName().endsWith(".class")) { //$NON-NLS-1$
					loadFile(loader, f);
				}
			}
		}
	}

	private void loadFile(ClassLoaderReference loader, File f) throws IOException {
		try (InputStream in = new FileInputStream(f)) {
			read(loader, in);
		}
	}

	private void read(ClassLoaderReference loader, InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		if (in.readInt() != 0xCAFEBABE) {
			return;
		}
		in.readInt();
		int count = in.readUnsignedShort();
		Object[] pool = new Object[count];
		for (int i = 1; i < count; i++) {
			int tag = in.readUnsignedByte();
			switch (tag) {
			case 1: pool[i] = in.readUTF(); break;
			case 7: case 8: case 16: case 19: case 20: pool[i] = Integer.valueOf(in.readUnsignedShort()); break;
			case 15: in.skipBytes(3); break;
			case 5: case 6: in.skipBytes(8); i++; break;
			case 9: case 10: case 11: case 12: pool[i] = new int[] { in.readUnsignedShort(), in.readUnsignedShort() }; break;
			case 3: case 4: case 17: case 18: in.skipBytes(4); break;
			default: throw new IOException("bad constant pool tag " + tag); //$NON-NLS-1$
			}
		}
		int access = in.readUnsignedShort();
		String name = className(pool, in.readUnsignedShort());
		String superName = className(pool, in.readUnsignedShort());
		List<String> interfaces = new ArrayList<String>();
		for (int n = in.readUnsignedShort(); n > 0; n--) {
			interfaces.add(className(pool, in.readUnsignedShort()));
		}
		for (int n = in.readUnsignedShort(); n > 0; n--) {
			in.skipBytes(6);
			skipAttributes(in);
		}
		Klass klass = new Klass(loader, "L" + name, access, superName, interfaces); //$NON-NLS-1$
		for (int n = in.readUnsignedShort(); n > 0; n--) {
			int flags = in.readUnsignedShort();
			String mName = (String) pool[in.readUnsignedShort()];
			String desc = (String) pool[in.readUnsignedShort()];
			ShrikeCTMethod method = new ShrikeCTMethod(klass, flags, MethodReference.findOrCreate(klass.reference, mName, desc));
			klass.methods.add(method);
			for (int a = in.readUnsignedShort(); a > 0; a--) {
				String attribute = (String) pool[in.readUnsignedShort()];
				byte[] bytes = new byte[in.readInt()];
				in.readFully(bytes);
				if ("Code".equals(attribute)) { //$NON-NLS-1$
					readCode(method, pool, loader, bytes);
				}
			}
		}
		boolean excluded = scope.getExclusions() != null && scope.getExclusions().contains(name);
		// A class whose superclass is not among the loaded classes is still added here, and its
		// getSuperclass then gives null; WALA leaves such a class out of the hierarchy.
		if (!excluded && !classes.containsKey(klass.getName())) {
			classes.put(klass.getName(), klass);
		}
	}

	/** Reads the invoke instructions and the line numbers of a Code attribute. */
	private static void readCode(ShrikeCTMethod method, Object[] pool, ClassLoaderReference loader, byte[] attribute) throws IOException {
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(attribute));
		in.skipBytes(4);
		byte[] code = new byte[in.readInt()];
		in.readFully(code);
		for (int pc = 0; pc < code.length;) {
			int op = code[pc] & 0xff;
			// Only invokevirtual, invokespecial, invokestatic and invokeinterface become call
			// sites here; invokedynamic is only stepped over by its length, whereas WALA records
			// it as a call site as well.
			if (op >= 0xb6 && op <= 0xb9) {
				int[] ref = (int[]) pool[((code[pc + 1] & 0xff) << 8) | (code[pc + 2] & 0xff)];
				int[] nameAndType = (int[]) pool[ref[1]];
				String owner = className(pool, ref[0]);
				TypeReference type = TypeReference.findOrCreate(loader, owner.startsWith("[") ? owner : "L" + owner); //$NON-NLS-1$ //$NON-NLS-2$
				method.addCallSite(new CallSiteReference(pc, MethodReference.findOrCreate(type, (String) pool[nameAndType[0]], (String) pool[nameAndType[1]])));
			}
			pc += instructionLength(code, pc);
		}
		in.skipBytes(in.readUnsignedShort() * 8);
		for (int n = in.readUnsignedShort(); n > 0; n--) {
			String attributeName = (String) pool[in.readUnsignedShort()];
			int length = in.readInt();
			if ("LineNumberTable".equals(attributeName)) { //$NON-NLS-1$
				for (int k = in.readUnsignedShort(); k > 0; k--) {
					method.addLine(in.readUnsignedShort(), in.readUnsignedShort());
				}
			} else {
				in.skipBytes(length);
			}
		}
	}

	private static int instructionLength(byte[] code, int pc) {
		int op = code[pc] & 0xff;
		switch (op) {
		case 0x10: case 0x12: case 0x15: case 0x16: case 0x17: case 0x18: case 0x19: case 0x36: case 0x37: case 0x38: case 0x39: case 0x3a: case 0xa9: case 0xbc:
			return 2;
		case 0x11: case 0x13: case 0x14: case 0x84: case 0xb2: case 0xb3: case 0xb4: case 0xb5: case 0xb6: case 0xb7: case 0xb8: case 0xbb: case 0xbd: case 0xc0: case 0xc1: case 0xc6: case 0xc7:
			return 3;
		case 0xc5:
			return 4;
		case 0xb9: case 0xba: case 0xc8: case 0xc9:
			return 5;
		case 0xc4:
			return (code[pc + 1] & 0xff) == 0x84 ? 6 : 4;
		case 0xaa: {
			int p = (pc + 4) & ~3;
			int low = readInt(code, p + 4);
			int high = readInt(code, p + 8);
			return p + 12 + (high - low + 1) * 4 - pc;
		}
		case 0xab: {
			int p = (pc + 4) & ~3;
			return p + 8 + readInt(code, p + 4) * 8 - pc;
		}
		default:
			return op >= 0x99 && op <= 0xa8 ? 3 : 1;
		}
	}

	private static int readInt(byte[] b, int p) {
		return ((b[p] & 0xff) << 24) | ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
	}

	private static String className(Object[] pool, int index) {
		return index == 0 ? null : (String) pool[(Integer) pool[index]];
	}

	private static void skipAttributes(DataInputStream in) throws IOException {
		for (int n = in.readUnsignedShort(); n > 0; n--) {
			in.skipBytes(2);
			in.skipBytes(in.readInt());
		}
	}

	public AnalysisScope getScope() {
		return scope;
	}

	/**
	 * Each call makes a new loader object that knows nothing but its reference, whereas WALA
	 * returns the one loader it built for that reference, so two calls here never give the same
	 * object.
	 */
	public IClassLoader getLoader(final ClassLoaderReference loader) {
		return new IClassLoader() {
			public ClassLoaderReference getReference() {
				return loader;
			}
		};
	}

	public Iterator<IClass> iterator() {
		return new ArrayList<IClass>(classes.values()).iterator();
	}

	public IClass lookupClass(TypeReference type) {
		// The lookup goes by type name alone and ignores the type's class loader, unlike WALA,
		// which asks that loader, so here a name found under any loader matches.
		return type == null ? null : classes.get(type.getName());
	}

	public IMethod resolveMethod(MethodReference method) {
		IClass klass = lookupClass(method.getDeclaringClass());
		return klass == null ? null : resolveMethod(klass, method.getSelector());
	}

	public IMethod resolveMethod(IClass klass, Selector selector) {
		IMethod m = klass.getMethod(selector);
		if (m == null) {
			for (IClass i : klass.getAllImplementedInterfaces()) {
				m = i.getMethod(selector);
				if (m != null) {
					break;
				}
			}
		}
		return m;
	}

	private final class Klass implements IClass {
		private final IClassLoader loader;
		private final TypeReference reference;
		private final int access;
		private final String superName;
		private final List<String> interfaces;
		private final List<IMethod> methods = new ArrayList<IMethod>();

		Klass(ClassLoaderReference loader, String name, int access, String superName, List<String> interfaces) {
			this.loader = getLoader(loader);
			this.reference = TypeReference.findOrCreate(loader, name);
			this.access = access;
			this.superName = superName;
			this.interfaces = interfaces;
		}

		public IClassLoader getClassLoader() {
			return loader;
		}

		public boolean isInterface() {
			return (access & 0x0200) != 0;
		}

		public TypeName getName() {
			return reference.getName();
		}

		public TypeReference getReference() {
			return reference;
		}

		public Collection<IMethod> getDeclaredMethods() {
			return methods;
		}

		public IMethod getMethod(Selector selector) {
			for (IMethod m : methods) {
				if (m.getSelector().equals(selector)) {
					return m;
				}
			}
			IClass s = getSuperclass();
			return s == null ? null : s.getMethod(selector);
		}

		public IClass getSuperclass() {
			return superName == null ? null : classes.get(TypeName.findOrCreate("L" + superName)); //$NON-NLS-1$
		}

		public Collection<IClass> getAllImplementedInterfaces() {
			Set<IClass> result = new LinkedHashSet<IClass>();
			for (String i : interfaces) {
				IClass k = classes.get(TypeName.findOrCreate("L" + i)); //$NON-NLS-1$
				if (k != null && result.add(k)) {
					result.addAll(k.getAllImplementedInterfaces());
				}
			}
			IClass s = getSuperclass();
			if (s != null) {
				result.addAll(s.getAllImplementedInterfaces());
			}
			return result;
		}

		public IClassHierarchy getClassHierarchy() {
			return ClassHierarchy.this;
		}

		@Override
		public String toString() {
			return reference.toString();
		}
	}
}
