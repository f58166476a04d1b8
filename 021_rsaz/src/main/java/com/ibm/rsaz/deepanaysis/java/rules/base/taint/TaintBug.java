/*
 * Turns the statement paths found for one sensitive method into a readable report. The constructor
 * converts each SDG path into a list of entries. Each entry is either the callee method entered or
 * returned from, or the source position of a caller-side or ordinary statement. toString prints
 * each path with file names and, where the source can be read, the quoted source text.
 */
package com.ibm.rsaz.deepanaysis.java.rules.base.taint;

import com.ibm.rsaz.deepanalysis.java.rules.base.IBug;
import com.ibm.wala.cast.loader.AstMethod;
import com.ibm.wala.cast.tree.CAstSourcePositionMap;
import com.ibm.wala.cast.tree.impl.LineNumberPosition;
import com.ibm.wala.cast.util.SourceBuffer;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.slicer.NormalStatement;
import com.ibm.wala.ipa.slicer.ParamStatement.NormalReturnCallee;
import com.ibm.wala.ipa.slicer.ParamStatement.NormalReturnCaller;
import com.ibm.wala.ipa.slicer.ParamStatement.ParamCallee;
import com.ibm.wala.ipa.slicer.ParamStatement.ParamCaller;
import com.ibm.wala.ipa.slicer.Statement;
import com.ibm.wala.shrikeCT.InvalidClassFileException;
import com.ibm.wala.util.debug.Assertions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class TaintBug implements IBug {
	
	private final IMethod taintedOperation;
	/**
	 * Each element is a list whose entries are either IMethod objects or
	 * CAstSourcePositionMap.Position objects, in path order from input to root.
	 */
	private final Collection paths;

	// Turns each statement path into a list of callee methods and source positions.
	TaintBug(IMethod taintedOperation, Collection inputPaths) 
	{
		this.taintedOperation = taintedOperation;
		paths = new ArrayList(inputPaths.size());
		for (Iterator ps = inputPaths.iterator(); ps.hasNext();) {
			List p = (List) ps.next();
			List np = new ArrayList<Object>();
			paths.add(np);
			for (Iterator ss = p.iterator(); ss.hasNext();) {
				Statement s = (Statement) ss.next();
				// Statement kinds not matched below have no instruction index and are skipped.
				int pc = -1;
				// Callee-side parameter and return statements are recorded as the callee method
				// itself, which marks entering or leaving that method on the path.
				if (s instanceof ParamCallee) {
					np.add(((ParamCallee) s).getNode().getMethod());
					continue;
				} else if (s instanceof NormalReturnCallee) {
					np.add(((NormalReturnCallee) s).getNode().getMethod());
					continue;
				} else if (s instanceof ParamCaller) {
					// Caller-side parameter and return statements use the call site's program
					// counter to locate the call instruction in the caller.
					pc = ((ParamCaller) s).getCall().getSite()
							.getProgramCounter();
				} else if (s instanceof NormalReturnCaller) {
					pc = ((NormalReturnCaller) s).getCall().getSite()
							.getProgramCounter();
				} else if (s instanceof NormalStatement) {
					pc = ((NormalStatement) s).getInstructionIndex();
				} else {
					continue;
				}
				IMethod M = s.getNode().getMethod();
				// Source-based methods carry a position map and must have a position for every
				// index used here. Other methods only provide a line number for the index.
				if (M instanceof AstMethod) {
					Assertions._assert(((AstMethod) M).getSourcePosition(pc) != null,
							"no position for " + pc + " in\n"
									+ s.getNode().getIR());
					np.add(((AstMethod) M).getSourcePosition(pc));
				} else {
					try {
						// The position built here has no URL, so toString prints it through the
						// branch that shows only the position text.
						np.add(new LineNumberPosition(null, null, M
								.getLineNumber(pc)));
					} catch (InvalidClassFileException e) {
						Assertions.UNREACHABLE();
					}
				}
			}
		}

	}

	public String toString() {
		StringBuffer sb = new StringBuffer("tainted operation " + taintedOperation + "\n");
		for (Iterator ps = paths.iterator(); ps.hasNext();) {
			sb.append("path:\n");
			// IMethod entries print as-is on their own line, and every other entry is treated as a
			// source position.
			for (Iterator es = ((List) ps.next()).iterator(); es.hasNext();) {
				Object e = es.next();
				if (e instanceof IMethod) {
					sb.append(e).append("\n");
				} else {
					CAstSourcePositionMap.Position xpos = (CAstSourcePositionMap.Position) e;
					if (xpos.getURL() != null) {
						String fileURL = xpos.getURL().getFile();
						// Keeps only the part after the last slash, so a file path ending
						// "/src/app/Login.java" prints as "Login.java".
						String fileName = fileURL.substring(fileURL.lastIndexOf('/') + 1);
						sb.append("  ").append(fileName).append(":");
						sb.append(xpos.toString()).append(" \"");

						try {
							String sourceCode = (new SourceBuffer(xpos)).toString();
							// Drops one trailing newline so the closing quote stays on the same
							// line as the source text.
							if (sourceCode.endsWith("\n")) {
								sourceCode = sourceCode.substring(0, sourceCode.length() - 1);
							}
							sb.append(sourceCode).append("\"\n");
						} catch (IOException e2) {
							// When the source cannot be read, "unknown" stands in for the quoted
							// text and the line format is unchanged.
							sb.append("unknown\"\n");
						}
					} else {
						sb.append("  ").append(xpos.toString()).append("\n");
					}
				}
			}
			sb.append("\n");
		}
		return sb.toString();
	}
}
