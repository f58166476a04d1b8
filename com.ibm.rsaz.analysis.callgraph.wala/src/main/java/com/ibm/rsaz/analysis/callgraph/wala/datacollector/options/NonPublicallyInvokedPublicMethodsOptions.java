/*
 * A marker option with no state or methods; only its type distinguishes it among data collection
 * options.
 */
package com.ibm.rsaz.analysis.callgraph.wala.datacollector.options;

import com.ibm.rsaz.analysis.core.data.DataCollectionOptions;

public class NonPublicallyInvokedPublicMethodsOptions implements DataCollectionOptions 
{

}
