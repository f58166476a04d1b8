/*
 * Collects the source positions of a call-graph path's nodes and renders them as text, one
 * indented line per position. Nodes without a position are dropped when the path is built, so the
 * stored list can be shorter than the path. When a position has a URL, its line shows the bare
 * file name, the position and the quoted source snippet; otherwise it shows the position alone.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base;

import com.ibm.rsaz.deepanalysis.java.rules.base.badMethodCalls.CallGraphPath;
import com.ibm.wala.cast.tree.CAstSourcePositionMap.Position;
import com.ibm.wala.cast.util.SourceBuffer;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CallPath {

    private final List<Position> nodes = new LinkedList<Position>();

    public CallPath(CallGraphPath path) {
        build(path);
    }

    /**
     * Nodes whose position is null are skipped, so length() counts only the positioned nodes, not
     * every node of the given path.
     */
    private void build(CallGraphPath path) {
        for (Iterator<CallGraphPath.Node> it = path.getNodes().iterator(); it.hasNext();) {
            CallGraphPath.Node node = it.next();

            if (node.getPosition() != null) {
                nodes.add(node.getPosition());
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();

        for (Iterator<Position> it = nodes.iterator(); it.hasNext();) {
            Position position = it.next();

            if (position.getURL() != null) {
                String fileURL = position.getURL().getFile();
                // Keeps only the text after the last '/'; for "/a/b/Foo.java" that is "Foo.java",
                // and with no '/' lastIndexOf gives -1, so the whole string is kept.
                String fileName = fileURL.substring(fileURL.lastIndexOf('/') + 1);
                result.append("  ").append(fileName).append(":");
                result.append(position.toString()).append(" \"");
                try {
                    String sourceCode = new SourceBuffer(position).toString();
                    // remove trailing newline
                    if (sourceCode.endsWith("\n")) {
                        sourceCode = sourceCode.substring(0, sourceCode.length() - 1);
                    }
                    result.append(sourceCode).append("\"\n");
                } catch (IOException e) {
                    // A snippet that cannot be read prints as "unknown" inside the quotes, so
                    // toString still returns a line for this position instead of failing.
                    result.append("unknown\"\n");
                }
            } else {
                // Without a URL there is no file to read, so no file name or snippet is shown.
                result.append("  ").append(position.toString()).append("\n");
            }
        }
        return result.toString();
    }

    /**
     * @return Returns the number of nodes in this call path.
     */
    public int length() {
        return nodes.size();
    }

}
