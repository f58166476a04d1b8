package com.ibm.rsaz.analysis.architecture.core.data;

import com.ibm.rsaz.analysis.core.data.AnalysisData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * ArchitectureAnalysisData is a container for a set of DomainData
 * </p>
 * <p>
 * Domain is the basis of Architectural Analysis
 * </p>
 *  
 */
public class ArchitectureAnalysisData implements AnalysisData {

	
    private List<DomainData> domains;
    
    
    /**
     * Returns the live backing list once any domain was added, so callers can modify it; before
     * that, an immutable empty set.
     */
    public Collection<DomainData> getDomains(){
    	Collection<DomainData> _domains = Collections.emptySet();
        if (domains != null){
            _domains = domains;
        }
        return _domains;
    }
    
    
    /**
     * The list is created lazily with capacity 2. Duplicates and null are accepted as given.
     */
    public void addDomain(DomainData domain){
        if (this.domains == null){
            this.domains = new ArrayList<DomainData>(2);
        }
        this.domains.add(domain);
    }

}
