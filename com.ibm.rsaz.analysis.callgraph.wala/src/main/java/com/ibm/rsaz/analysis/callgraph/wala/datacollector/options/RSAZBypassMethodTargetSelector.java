/*
 * Acts as a WALA bypass target selector that decides which member references can be ignored and
 * supplies no-op summaries for bypassed methods. canIgnore reports true for members of the
 * configured API types and for references whose signature matches a static method listed by a
 * must-reference option of the entry-points data collector; FilteredRSAZBypassMethodTargetSelector
 * puts its package filters in front of this check. The two mightReturnSyntheticMethod overloads
 * walk up a chain of these selectors before consulting the class hierarchy. generateNoOp builds
 * RSAZNoOpSummary objects, whose statements return nothing, return an unassigned value for
 * primitives, or allocate and return a fresh object of the return type.
 */
package com.ibm.rsaz.analysis.callgraph.wala.datacollector.options;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.callgraph.wala.util.EntryPointsUtility;
import com.ibm.rsaz.analysis.core.data.AnalysisDataCollectorsManager;
import com.ibm.rsaz.analysis.core.data.DataCollectionOptions;
import com.ibm.rsaz.analysis.core.data.DataCollector;
import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.classLoader.NewSiteReference;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.MethodTargetSelector;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.ipa.summaries.BypassMethodTargetSelector;
import com.ibm.wala.ipa.summaries.MethodSummary;
import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.ssa.SSANewInstruction;
import com.ibm.wala.ssa.SSAReturnInstruction;
import com.ibm.wala.types.MemberReference;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.util.strings.Atom;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;

/**
 * The method selector class used by RSAz for generating summaries for the methods that are neither application nor libraries
 * 
 *
 */
public class RSAZBypassMethodTargetSelector extends BypassMethodTargetSelector
{
	
	/**
	 * Types whose members are always ignorable; canIgnore calls contains on it without a null
	 * check, so it must be non-null.
	 */
	private Set<TypeReference> apiRefs = null;
	
	public RSAZBypassMethodTargetSelector(Set<TypeReference> _apiRefs,
			MethodTargetSelector parent, 
			Map<MethodReference, MethodSummary> methodSummaries,
			Set<Atom> ignoredPackages, IClassHierarchy cha) 
	{
		super(parent, methodSummaries, ignoredPackages,cha);
		apiRefs = _apiRefs;
	}
	
	
	@Override
	protected boolean canIgnore(MemberReference m)
	{
		boolean ignorable = false;
		TypeReference t = m.getDeclaringClass();

		// Membership in apiRefs returns at once, before any entry-point lookup.
		if(apiRefs.contains(t))
		{
			return true;
		}
		
		//Do not trim static methods defined as entry points
		if (m instanceof MethodReference) 
		{
			// Looks up the entry-points collector by name on each call; the outer and inner loops
			// both stop as soon as a match sets ignorable.
			DataCollector entryPointDataCollector = AnalysisDataCollectorsManager.getDataCollector("com.ibm.rsaz.analysis.callgraph.wala.datacollector.EntryPointsDataCollector");
			
			Set<DataCollectionOptions> options = entryPointDataCollector.getOptions();
			
			for (Iterator<DataCollectionOptions> it1 = options.iterator(); it1.hasNext() && !ignorable;) 
			{
				DataCollectionOptions option = it1.next();
				if (option instanceof MustReferenceMethodOptions) 
				{
					Set<IMethod> methods = ((MustReferenceMethodOptions) option).getMethods();
					
					for (Iterator<IMethod> it2 = methods.iterator(); it2.hasNext() && !ignorable;) 
					{
						IMethod method = it2.next();
						try 
						{
							if(Flags.isStatic(method.getFlags()))
							{
								String mSig = ((MethodReference)m).getSignature();
								// Signatures are compared through the default ICU Collator rather
								// than String.equals, against the WALA form built from the JDT
								// method.
								if(Collator.getInstance().equals(mSig, EntryPointsUtility.getWalaMethodSignature(method)))
								{
									ignorable = true;
								}
							}
						} 
						catch (JavaModelException e) 
						{
							// When a method's flags cannot be read, the reference is treated as
							// ignorable and both loops stop.
							ignorable = true;
						}
					}
				}
			}			
		}
		
		// Field references, and method references that match no static must-reference method,
		// return false here.
		return ignorable;
	}
	
	/**
	 * A synthetic method might be returned if the parent selector may return one, if the target
	 * cannot be resolved, or if a synthetic summary exists for the resolved target.
	 */
	public boolean mightReturnSyntheticMethod(CGNode caller, CallSiteReference site) {
		// When the parent is also an RSAZ selector, a positive answer from it anywhere up the
		// chain is enough.
		if (parent instanceof RSAZBypassMethodTargetSelector) {
			if (((RSAZBypassMethodTargetSelector) parent).mightReturnSyntheticMethod(caller, site)) {
				return true;
			}
		}

		// Resolution uses only the declared target, so the caller is not used beyond being passed
		// to the parent.
		com.ibm.wala.classLoader.IMethod resolved = cha.resolveMethod(site.getDeclaredTarget());
		// A target that cannot be resolved is counted as possibly synthetic.
		if (resolved == null) {
			return true;
		}

		// A non-null synthetic method for the resolved reference, looked up with its static flag,
		// means a summary applies.
		if (findOrCreateSyntheticMethod(resolved.getReference(), resolved.isStatic()) != null) {
			return true;
		}

		return false;
	}

	/**
	 * Follows the same steps as the call-site overload, starting directly from a method reference.
	 */
	public boolean mightReturnSyntheticMethod(MethodReference declaredTarget) {
		if (parent instanceof RSAZBypassMethodTargetSelector) {
			if (((RSAZBypassMethodTargetSelector) parent).mightReturnSyntheticMethod(declaredTarget)) {
				return true;
			}
		}

		com.ibm.wala.classLoader.IMethod resolved = cha.resolveMethod(declaredTarget);
		if (resolved == null) {
			return true;
		}

		if (findOrCreateSyntheticMethod(resolved.getReference(), resolved.isStatic()) != null) {
			return true;
		}

		return false;
	}
	
	/**
	 * This is an overriden method to provide the correct method signature depending upon the return type and static member
	 */
	
	@Override
	public MethodSummary generateNoOp(MethodReference m, boolean isStatic) {
		// Every no-op summary produced by this selector, and by subclasses that do not override
		// this method, is an RSAZNoOpSummary.
		return new RSAZNoOpSummary(m, isStatic);
	}

	private static class RSAZNoOpSummary extends MethodSummary {

		
		public RSAZNoOpSummary(MethodReference method, boolean isStatic) {
			super(method);
			// Recording the static flag lets the summary count the receiver as a parameter for
			// instance methods, which shifts the value numbers used in getStatements.
			setStatic(isStatic);
		}

		public SSAInstruction[] getStatements() {
			TypeReference t = getReturnType();
			if (t.equals(TypeReference.Void))
				return NO_STATEMENTS;
			else {
				// Value numbers 1 up to the parameter count belong to the parameters, so this is
				// the first unused number; for a primitive return it is returned without ever
				// being defined.
				int nullValue = getNumberOfParameters() + 1;
				SSAInstruction[] result;

				if (t.isPrimitiveType())
					result = new SSAInstruction[] { new SSAReturnInstruction(nullValue, true), };

				else {
					// Example: an instance method with one declared parameter returning String has
					// two parameters, so nullValue is 3 and resultValue is 4, giving v4 = new
					// String followed by return v4.
					int resultValue = nullValue + 1;

					// An array type is allocated with a dimension operand array sized to the
					// type's dimensionality; either way the allocation site takes the next program
					// counter.
					result = new SSAInstruction[] {
							t.isArrayType() ? new SSANewInstruction(resultValue, new NewSiteReference(getNextProgramCounter(), t), new int[t.getDimensionality()])
									: new SSANewInstruction(resultValue, new NewSiteReference(getNextProgramCounter(), t)),
							new SSAReturnInstruction(resultValue, false), };
				}
				return result;
			}
		}

	}
}
