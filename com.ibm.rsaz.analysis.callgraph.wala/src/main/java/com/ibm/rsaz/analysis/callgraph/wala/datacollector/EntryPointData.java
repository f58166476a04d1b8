package com.ibm.rsaz.analysis.callgraph.wala.datacollector;

import com.ibm.rsaz.analysis.core.data.AnalysisData;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The analysis data for the entry point data collector.
 * 
 * The analysis data is an exclude set and a map of include sets per rules.
 *
 */
public class EntryPointData implements AnalysisData
{
    private static final long serialVersionUID = 5453372421239798295L;

    /**
     * The exclude set of methods that we will not consider as entry points.
     */
    private Set<String> excludeSet = new HashSet<String>(5);

    /**
     * The include map of methods that we will consider as entry points.
     * The map is keyeed by the rules id associated with the set of entry point.
     */
    private Map<String, Set<String>> includeMap = new HashMap<String, Set<String>>(1);

    /**
     * Cached entry point, taking all enty point out of the ID barrier.
     */
    private Set<String> cachedEntryPoints = null;    

    /**
     * Rule id whose entry points apply to every rule.
     */
    public static final String ALL = "*"; //$NON-NLS-1$
    
    /**
     * @return the excludeSet
     */
    public Set<String> getExcludeSet()
    {
        return excludeSet;
    }

    /**
     * Returns the include methods.
     * @return the include methods.
     */
    public Set<String> getIncludeSet()
    {
        // The union of all rule sets is built lazily and reset by every add method; the adds must
        // keep clearing it, or later entries would be missed.
        if(cachedEntryPoints == null)
        {
            cachedEntryPoints = new HashSet<String>(1);
            Set<Map.Entry<String, Set<String>>> enteries = includeMap.entrySet();            
            for(Map.Entry<String, Set<String>> entry : enteries)
            {
                Set<String> entryPoints = entry.getValue();
                cachedEntryPoints.addAll(entryPoints);
            }
        }
        
        // the returned structure is unmodifiable
        return Collections.unmodifiableSet(cachedEntryPoints);
    }
    
    /**
     * Add an entry point to the set of the rule id.
     * @param ruleID
     */
    public void addEntryPoint(String ruleID, String entryPoint)
    {
        cachedEntryPoints = null;
        Set<String> entryPoints = includeMap.get(ruleID);
        if(entryPoints == null)
        {
            entryPoints = new HashSet<String>(1);
            includeMap.put(ruleID, entryPoints);
        }
        
        entryPoints.add(entryPoint);
    }
    
    /**
     * Add entry points to the set of the rule id.
     * @param ruleID
     */
    public void addEntryPoints(String ruleID, Collection<String> entryPoint)
    {
        cachedEntryPoints = null;
        Set<String> entryPoints = includeMap.get(ruleID);
        if(entryPoints == null)
        {
            entryPoints = new HashSet<String>(1);
            includeMap.put(ruleID, entryPoints);
        }
        
        entryPoints.addAll(entryPoint);
    }

    /**
     * @param ruleID
     * @return the entry points of the rule together with those registered for all rules.
     */
    public Set<String> getEntryPoints(String ruleID)
    {
        Set<String> retValue = new HashSet<String>(1);
        Set<String> ruleEntryPoints = includeMap.get(ruleID);
        if(ruleEntryPoints != null)
        {
            retValue.addAll(ruleEntryPoints);
        }
        
        // Entry points registered under "*" are added to every rule's set.
        Set<String> all = includeMap.get(EntryPointData.ALL);
        if(all != null)
        {
            retValue.addAll(all);
        }
        
        return retValue;
    }
    
    /**
     * @see com.ibm.rsaz.analysis.core.data.AnalysisData#tearDown()
     */
    public void tearDown()
    {
        // After teardown every other method fails, because the collections are null.
        excludeSet = null;
        includeMap = null;
        cachedEntryPoints = null;
    }

    /**
     * @param signature
     * @return the rules to which the signature is related.
     */
    public Collection<String> getRuleIDs(String signature)
    {
        Set<String> ids = new HashSet<String>(1);
        Set<Map.Entry<String, Set<String>>> enteries = includeMap.entrySet();
        for(Map.Entry<String, Set<String>> entry : enteries)
        {
            // A signature listed only under "*" returns "*" as a rule id, not the concrete rules.
            if (entry.getValue().contains(signature))
                ids.add(entry.getKey());
        } 
        return ids;
    }

    /**
     * @param signature the method signature.
     * @return true if the method signature should be considered as an entry point.
     */
    public boolean shouldConsider(String signature)
    {
        // Exclusion wins: a signature that is both included and excluded is not considered.
        if(getIncludeSet().contains(signature) && !excludeSet.contains(signature))
        {
            return true;
        }
        
        return false;
    }

    /**
     * @return true if there is at least one entry point.
     */
    public boolean hasEntryPoints() 
    {
        // An exclude set alone also counts, even though with no includes shouldConsider never
        // returns true.
        return !getIncludeSet().isEmpty() || !excludeSet.isEmpty();
    }

}
