/*
 * Builds a graph over a call graph in which the procedures given as uncollapsible that have a CFG
 * keep their basic blocks from a full InterproceduralCFG, and every other call graph node becomes
 * one CollapsedNode. Nodes are plain Objects, either CollapsedNode or BasicBlockInContext, and
 * getProcOf, containsNode and the edge methods tell them apart with instanceof. Edges of basic
 * blocks are taken from the full ICFG, while collapsed nodes have none. For a collapsed procedure,
 * the entry lookup and the exit lookup both return the same node.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base;

import com.ibm.wala.dataflow.IFDS.ISupergraph;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.ipa.cfg.BasicBlockInContext;
import com.ibm.wala.ipa.cfg.InterproceduralCFG;
import com.ibm.wala.ssa.ISSABasicBlock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A supergraph of a call graph where the procedures given as uncollapsible keep their basic
 * blocks (BasicBlockInContext nodes of the uncollapsed ICFG) and every other procedure is one
 * collapsed node, which is its entry and its exit.
 */
public class PartiallyCollapsedSupergraph implements ISupergraph<Object, CGNode> {

    private final InterproceduralCFG uncollapsed;

    private final Set<CGNode> noCollapse;

    /** One node per collapsed procedure */
    private final Map<CGNode, CollapsedNode> collapsed = new LinkedHashMap<CGNode, CollapsedNode>();

    public PartiallyCollapsedSupergraph(CallGraph cg, Collection<CGNode> noCollapse) {
        // The ICFG is built for every node of cg, not only the uncollapsed ones, and
        // getUncollapsedGraph hands out this same object.
        this.uncollapsed = new InterproceduralCFG(cg);
        // The collection is copied, so later changes to the caller's collection do not change
        // which procedures stay uncollapsed.
        this.noCollapse = new HashSet<CGNode>(noCollapse);
        for (CGNode n : cg) {
            // A node listed in noCollapse whose CFG is null is collapsed as well, so every call
            // graph node is either uncollapsed or has an entry in collapsed.
            if (!isUncollapsed(n)) {
                collapsed.put(n, new CollapsedNode(n));
            }
        }
    }

    /**
     * Both tests are needed: the entry and exit lookups call entry() and exit() on getCFG(n),
     * which must not be null.
     */
    private boolean isUncollapsed(CGNode n) {
        return noCollapse.contains(n) && uncollapsed.getCFG(n) != null;
    }

    /** @return the ICFG of the uncollapsed procedures */
    public InterproceduralCFG getUncollapsedGraph() {
        return uncollapsed;
    }

    /** @return the entry node of the procedure */
    public Object getEntryForProcedure(CGNode n) {
        Object[] entries = getEntriesForProcedure(n);
        // The array is empty only when n is neither uncollapsed nor a node of the call graph given
        // to the constructor, and the result is then null.
        return entries.length == 0 ? null : entries[0];
    }

    public Object[] getEntriesForProcedure(CGNode n) {
        if (isUncollapsed(n)) {
            // A new BasicBlockInContext is built on each call from the entry block of the
            // procedure's CFG.
            return new Object[] { new BasicBlockInContext<ISSABasicBlock>(n, uncollapsed.getCFG(n).entry()) };
        }
        // A collapsed procedure's single CollapsedNode is also what getExitsForProcedure returns,
        // so entry and exit are the same object.
        return collapsed.containsKey(n) ? new Object[] { collapsed.get(n) } : new Object[0];
    }

    public Object[] getExitsForProcedure(CGNode n) {
        if (isUncollapsed(n)) {
            return new Object[] { new BasicBlockInContext<ISSABasicBlock>(n, uncollapsed.getCFG(n).exit()) };
        }
        return collapsed.containsKey(n) ? new Object[] { collapsed.get(n) } : new Object[0];
    }

    public CGNode getProcOf(Object node) {
        if (node instanceof CollapsedNode) {
            return ((CollapsedNode) node).node;
        }
        // Any object that is not a CollapsedNode is cast to BasicBlockInContext, so an object of
        // any other type throws ClassCastException.
        return ((BasicBlockInContext<?>) node).getNode();
    }

    @SuppressWarnings("unchecked")
    public boolean containsNode(Object node) {
        if (node instanceof CollapsedNode) {
            // CollapsedNode does not override equals, so only the instances made in the
            // constructor match, and containsValue scans every collapsed node.
            return collapsed.containsValue(node);
        }
        return node instanceof BasicBlockInContext && isUncollapsed(((BasicBlockInContext<?>) node).getNode())
                && uncollapsed.containsNode((BasicBlockInContext<ISSABasicBlock>) node);
    }

    public Iterator<Object> iterator() {
        List<Object> all = new ArrayList<Object>(collapsed.values());
        // This walks every block of the full ICFG and keeps only those of uncollapsed procedures.
        // Collapsed nodes come first, in the order the LinkedHashMap kept from the call graph.
        for (BasicBlockInContext<ISSABasicBlock> b : uncollapsed) {
            if (isUncollapsed(b.getNode())) {
                all.add(b);
            }
        }
        return all.iterator();
    }

    @SuppressWarnings("unchecked")
    public Iterator<Object> getSuccNodes(Object node) {
        if (node instanceof CollapsedNode) {
            // A collapsed procedure has no edges in this graph, so it has no predecessors or
            // successors.
            return new ArrayList<Object>().iterator();
        }
        // The ICFG's iterator is copied into a list so that the returned iterator has Object
        // elements.
        return new ArrayList<Object>(toList(uncollapsed.getSuccNodes((BasicBlockInContext<ISSABasicBlock>) node))).iterator();
    }

    @SuppressWarnings("unchecked")
    public Iterator<Object> getPredNodes(Object node) {
        if (node instanceof CollapsedNode) {
            return new ArrayList<Object>().iterator();
        }
        return new ArrayList<Object>(toList(uncollapsed.getPredNodes((BasicBlockInContext<ISSABasicBlock>) node))).iterator();
    }

    private static List<Object> toList(Iterator<? extends Object> it) {
        List<Object> result = new ArrayList<Object>();
        while (it.hasNext()) {
            result.add(it.next());
        }
        return result;
    }

    /** The single node of a collapsed procedure */
    private static final class CollapsedNode {
        private final CGNode node;

        CollapsedNode(CGNode node) {
            this.node = node;
        }

        public String toString() {
            return "collapsed " + node;
        }
    }
}
