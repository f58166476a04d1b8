/*
 * Builds the WALA class hierarchy and the entry points that the deep analysis later uses.
 * startCollectingData reads the selected resources from the Java artifact collector and the
 * include and exclude signatures from the entry point collector, then makes an analysis scope. The
 * scope comes from the "bindirectory" and "javacp" command-line arguments when present, and
 * otherwise from the Eclipse projects that own the resources. It builds the hierarchy from that
 * scope and then calls getEntryPoints, which turns matching application methods into
 * DefaultEntrypoints recorded per rule and gathers interfaces into apiRefs. makeAnalysisOptions
 * reads apiRefs, so it depends on getEntryPoints having run first, and tearDown clears that shared
 * set.
 */
package com.ibm.rsaz.analysis.callgraph.wala.datacollector;

import com.ibm.rsaz.analysis.architecture.core.data.TypeData;
import com.ibm.rsaz.analysis.architecture.core.data.collections.TypesDataMap;
import com.ibm.rsaz.analysis.callgraph.wala.datacollector.options.RSAZBypassMethodTargetSelector;
import com.ibm.rsaz.analysis.callgraph.wala.util.CommandLinePath;
import com.ibm.rsaz.analysis.commandline.core.util.CommandLineArgumentUtil;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.data.AbstractDataCollector;
import com.ibm.rsaz.analysis.core.data.AnalysisData;
import com.ibm.rsaz.analysis.core.data.AnalysisDataCollectorsManager;
import com.ibm.rsaz.analysis.core.data.DataCollectionOptions;
import com.ibm.rsaz.analysis.core.data.DataCollectionOptionsDelegate;
import com.ibm.rsaz.analysis.core.data.DataCollector;
import com.ibm.rsaz.analysis.core.dataCollectors.AbstractArtifactDataCollector;
import com.ibm.rsaz.analysis.core.deepanalysis.DeepAnalysisUtil;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.progressMonitor.LocalizedSubProgressMonitor;
import com.ibm.rsaz.analysis.java.core.AnalysisJavaArtifactCollector;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.eclipse.util.EclipseProjectPath;
import com.ibm.wala.ipa.callgraph.AnalysisOptions;
import com.ibm.wala.ipa.callgraph.AnalysisScope;
import com.ibm.wala.ipa.callgraph.Entrypoint;
import com.ibm.wala.ipa.callgraph.impl.DefaultEntrypoint;
import com.ibm.wala.ipa.callgraph.impl.Util;
import com.ibm.wala.ipa.cha.ClassHierarchy;
import com.ibm.wala.ipa.cha.ClassHierarchyException;
import com.ibm.wala.ipa.summaries.BypassClassTargetSelector;
import com.ibm.wala.ipa.summaries.MethodSummary;
import com.ibm.wala.types.ClassLoaderReference;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.TypeName;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.util.debug.Assertions;
import com.ibm.wala.util.strings.Atom;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * A data collector that builds the class hierarchy and the entry points for the deep analysis.
 */
public final class DeepAnalysisDataCollector extends AbstractDataCollector implements DataCollectionOptionsDelegate
{
    private static final boolean DEBUG = false;
    public static final String DEFINED_ID = "com.ibm.rsaz.analysis.callgraph.wala.datacollector.DeepAnalysisDataCollector";
    
    /**
     * Total work units for the progress monitor. Half (10/2 = 5) goes to the class hierarchy
     * sub-monitor and the other 5 are reported after the entry points are found.
     */
    private static final int PROGRESS_SCALE = 10;
    
    /**
     * Left null until getEntryPoints runs, which then replaces it with a new set of interface
     * references. That set is handed to DeepAnalysisData and to the bypass selectors in
     * makeAnalysisOptions.
     */
    private Set<TypeReference> apiRefs = null; // save current analysis api refs for clean up
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void startCollectingData(IProgressMonitor progressMonitor)
    {
        try {
            DataCollector dataCollector = AnalysisDataCollectorsManager.getDataCollector(AnalysisJavaArtifactCollector.DEFINED_ID);
            DataCollector entryPointDataCollector = AnalysisDataCollectorsManager.getDataCollector("com.ibm.rsaz.analysis.callgraph.wala.datacollector.EntryPointsDataCollector");
            // The entry point data decides whether deep analysis runs at all and which method
            // signatures become entry points.
            EntryPointData entryPointsData = (EntryPointData)entryPointDataCollector.getAnalysisData();
            DeepAnalysisData analysisData = (DeepAnalysisData)getAnalysisData();

            // hasEntryPoints is also true when only exclusions exist, so analysis can proceed with
            // an empty include set and then yield no entry points.
            if (dataCollector != null && entryPointsData != null && entryPointsData.hasEntryPoints()){
                @SuppressWarnings("unchecked")
                AbstractArtifactDataCollector.ResourcesList resources = (AbstractArtifactDataCollector.ResourcesList)dataCollector.getAnalysisData();
                
                if (resources != null) // the data information is available
                {                    
                // The task begins before the empty check. An empty resource list returns with no
                // class hierarchy stored, and the finally block still calls done().
                progressMonitor.beginTask(getLabel(), PROGRESS_SCALE);
                
                if(resources.isEmpty()) // no files!
                    return;
                
                //if I have these 2 parameters, I create the classhierarchy by using them instead of the modified code   
                //which is based on eclipse
                AnalysisScope scope;
                // A non-null "bindirectory" chooses the command-line scope, and "javacp" is passed
                // on even when it is null.
                String binDirectory = CommandLineArgumentUtil.getArgument("bindirectory");
                if (binDirectory!=null){
                    String javaCP = CommandLineArgumentUtil.getArgument("javacp");
                  scope = createAnalysisScope( binDirectory,  javaCP);
                }else{
                    
                    scope = createAnalysisScope( resources);
                }
                // perform the deep analysis
                // 1. Create the class hierarchy
                progressMonitor.subTask(Messages.getString("ClassHierarchyBuilding.LABEL"));
                // The sub-monitor receives PROGRESS_SCALE/2, which is 5 of the 10 units.
                ClassHierarchy cha = ClassHierarchy.make(scope, new LocalizedSubProgressMonitor(progressMonitor, (PROGRESS_SCALE/2)));

                // OperationCanceledException is not caught by the handler below, so it propagates
                // to the caller. The finally block still runs, and the analysis data is left
                // unchanged.
                if (progressMonitor.isCanceled()) {
                    throw new OperationCanceledException();
                }

                progressMonitor.subTask(""); //$NON-NLS-1$
                // 2. Initialize the top level entry points.
                getEntryPoints(scope, cha, entryPointsData);
                
                if (progressMonitor.isCanceled()) {
                    throw new OperationCanceledException();
                }
                
                // The hierarchy and API references are stored only after both phases finish
                // without cancellation. apiRefs here is the set just rebuilt by getEntryPoints,
                // whose returned set is discarded because entry points are already recorded per
                // rule in DeepAnalysisData.
                analysisData.setClassHierarchy(cha);
                analysisData.setApiReferences(apiRefs);
                // Reports the remaining 5 units that were not given to the hierarchy sub-monitor.
                progressMonitor.worked(PROGRESS_SCALE/2);
            }
            }
        } catch (ClassHierarchyException e) {
            // A hierarchy failure is only logged, so DeepAnalysisData keeps no class hierarchy for
            // this run.
            Log.severe(CoreMessages.bind(CoreMessages.label_parameter_severity_unclassified, getLabel()), e);
        } finally {

            progressMonitor.done();
        }
        
    }

    /**
     * Create the analysis scope from directory and java cp where 
     * we need to run the analysis on
     * @param dir
     * @param javaCP
     * @return AnalysisScope
     */
    private AnalysisScope createAnalysisScope(String dir, String javaCP) {
        
        CommandLinePath path = new CommandLinePath(dir, javaCP);
        AnalysisScope scope= path.makeAnalysisScope();
        // The same excluded set from DeepAnalysisUtil is applied here as in the Eclipse-based
        // scope.
        scope.setExclusions(new RSAZSetOfClasses(DeepAnalysisUtil.getExcludedSet()));
     return scope;
    }

    /**
     * Creates an analysis scope based on the given resources.
     * 
     * @param resources selected resources
     * @return analysis scope based on the given resources.
     */
    protected AnalysisScope createAnalysisScope(AbstractArtifactDataCollector.ResourcesList resources)
    {        
        // Resources that share a project collapse into a single set entry, so each project's path
        // is added once.
        Set<IJavaProject> projects = getProjects(resources);
        try
        {
            AnalysisScope scope = AnalysisScope.createJavaAnalysisScope();
          
            for(IJavaProject p: projects)
            {
              EclipseProjectPath path = EclipseProjectPath.make(p);
              // Each EclipseProjectPath adds its entries to the scope passed in and returns the
              // result, which is threaded into the next iteration.
              scope = path.toAnalysisScope(scope);
            }
            
            // Exclusions are set once, after every project has contributed to the scope.
            scope.setExclusions(new RSAZSetOfClasses(DeepAnalysisUtil.getExcludedSet()));
            return scope;
        }
        catch(IOException e)
        {
            Log.severe("IOException from EclipseProjectPath"); //$NON-NLS-1$
            // Logs the failure and then calls Assertions.UNREACHABLE. The trailing return of null
            // is reached only if that call returns normally.
            Assertions.UNREACHABLE();
        }
        catch(CoreException e)
        {
            Log.severe("CoreException from EclipseProjectPath"); //$NON-NLS-1$
            Assertions.UNREACHABLE();
        }
        
        return null;
    }

    /**
     * @param resources
     * @return the set of IJavaProject that contain the given resources.
     */
    private Set<IJavaProject> getProjects(AbstractArtifactDataCollector.ResourcesList resources)
    {
        Set<IJavaProject> projects = new HashSet<IJavaProject>();
        Iterator<IResource> iterator = resources.iterator();
        while(iterator.hasNext())
        {
            IResource resource = iterator.next();
            IProject project = resource.getProject();
            // JavaCore.create gives a Java project handle for any project; the code does not check
            // the Java nature here.
            IJavaProject javaProject = JavaCore.create(project);
            projects.add(javaProject);
        }
        return projects;
    }

    /**
     * @param scope
     * @param entrypoints
     * @param cha 
     * @return the analysis options
     */
    protected AnalysisOptions makeAnalysisOptions(AnalysisScope scope,
            Set<Entrypoint> entrypoints, ClassHierarchy cha)
    {
        AnalysisOptions options = new AnalysisOptions(scope, entrypoints);
        
        // set up defaults
        Util.addDefaultSelectors(options, cha);
        // Default selectors and bypass logic are installed first, because the wrappers below take
        // the current selectors as their delegates.
        Util.addDefaultBypassLogic(options, scope, Util.class.getClassLoader(), cha);
        
        // The empty summary map and empty atom set mean the RSAZ selector adds no method summaries
        // of its own. It only layers its apiRefs handling over the default method target selector.
        Map<MethodReference, MethodSummary> emptyMap = Collections.emptyMap();
        Set<Atom> emptySet = Collections.emptySet();            
        
                       
        // specified so that we can balk at calls to the APIs
        // apply our isBypassRequired method first
        options.setSelector(new RSAZBypassMethodTargetSelector(apiRefs, 
                                                               options.getMethodTargetSelector(),                                                          
                                                               emptyMap,
                                                               emptySet, 
                                                               cha));
                
        // The class target selector is wrapped in the same way. It receives apiRefs and the class
        // loader of the "Synthetic" atom, looked up through the scope.
        options.setSelector(new BypassClassTargetSelector(options.getClassTargetSelector(),
                                                          apiRefs,
                                                          cha, 
                                                          cha.getLoader(scope.getLoader(Atom.findOrCreateUnicodeAtom("Synthetic")))));
        return options;
    }
    
    /**
     * This method returns the entry points.
     * @param scope
     * @param classHierarchy
     * @param entryPointsData
     *
     * @return the entry points.
     */    
    protected Set<Entrypoint> getEntryPoints(AnalysisScope scope, ClassHierarchy classHierarchy, EntryPointData entryPointsData) {
        
        // Only concrete classes from the application loader become entry point candidates.
        // Interfaces from any loader go into apiRefs.
        ClassLoaderReference classLoaderRef = scope.getApplicationLoader();
        DeepAnalysisData data = (DeepAnalysisData)getAnalysisData();
        Set<Entrypoint> result = new HashSet<Entrypoint>();
        // A new set replaces any previous one on each call, so the set already given to an earlier
        // DeepAnalysisData is not changed by this pass.
        apiRefs = new HashSet<TypeReference>(1);
        DataCollector dataCollector = AnalysisDataCollectorsManager.getDataCollector("com.ibm.rsaz.analysis.architecture.java.collector.TypeDataCollector");
        // Maps dotted class names to TypeData whose data is a JDT IType; that type is used to
        // recognise member types.
        TypesDataMap types = (TypesDataMap)dataCollector.getAnalysisData();
        try {
        for (IClass klass: classHierarchy) {
            if (!klass.isInterface() && klass.getClassLoader().getReference().equals(classLoaderRef)) {
                
                // Get the class full signature name
                StringBuffer sb = new StringBuffer();
                // Builds the dotted name that the type map expects. For example, package "com/x"
                // and class "Foo" give "com/x.Foo", and the replace call turns it into
                // "com.x.Foo".
                TypeName name = klass.getName();
                if (name.getPackage() != null){
                    sb.append(name.getPackage().toString());
                    sb.append('.');
                }
                sb.append(name.getClassName().toString());
                String s = (sb.toString()).replace('/', '.');
                
                // check if the class should be considered
                TypeData typeData = types.getTypeDataByName(s);
                // Classes that the type collector does not know about are never turned into entry
                // points.
                if (typeData == null) {
                    continue;
                }
                IType type = (IType)typeData.getData();
                // Member types are skipped, so methods of nested classes are never entry points.
                // isMember can throw JavaModelException, which ends the whole loop.
                if (type.isMember()) {
                    continue;
                }
                
                Collection<IMethod> methods = klass.getDeclaredMethods();
                for (IMethod method: methods) {
                    // Static initializers and abstract methods have no callable body to start
                    // from, so they are excluded.
                    if ((method.isClinit()) || (method.isAbstract())){
                        continue;
                    }
                    
                    // check if that class method should be considered
                    String signature = getMethodSignature(klass, method);
                    // A signature qualifies only if some rule includes it and the exclude set does
                    // not list it.
                    if (!entryPointsData.shouldConsider(signature))
                    {
                        continue;
                    }
                    
                    // A single entry point object is shared by every rule that names this
                    // signature.
                    DefaultEntrypoint entryPoint = new DefaultEntrypoint(method, classHierarchy); 
                    result.add(entryPoint);
                    
                    // Every rule key whose include set contains the signature receives the entry
                    // point, including the "*" key if it lists it.
                    Collection<String> ids = entryPointsData.getRuleIDs(signature);
                    for (String ruleID:ids)
                    {
                        data.addEntryPoint(ruleID, entryPoint);
                    }                    
                } // Loop on all methods
            } else if (klass.isInterface()) {
                // include unimplemented interfaces as APIs
                apiRefs.add(klass.getReference());
            }
        }
        } catch (JavaModelException e) {
            // return the entry points collected so far
        }
        
        // If a JavaModelException occurs, the loop stops and the entry points collected up to that
        // point are returned.
        return result;
    }    
    
    /**
     * @see DataCollector#createAnalysisData()
     */
    public AnalysisData createAnalysisData()
    {
        // Each collection run starts with a new DeepAnalysisData that holds the hierarchy, the API
        // references and the per-rule entry points.
        return new DeepAnalysisData();
    }
    
    /**
     * @see com.ibm.rsaz.analysis.core.data.DataCollector#getLabel()
     */
    public String getLabel() {
        return Messages.getString("DeepAnalysisDataCollector.LABEL"); //$NON-NLS-1$
    }
        
    /**
     * Method used to return a method signature
     * in the form package/Class#method(type,type).
     * 
     * @param klass
     * @param method
     * @return String
     */
    private String getMethodSignature(IClass klass, IMethod method) {
        // Produces strings in the format EntryPointData holds. For example, an instance method
        // bar(int, String[]) on com/x/Foo gives "com/x/Foo#bar(int,java/lang/String[])".
        StringBuilder stringBuilder= new StringBuilder();
        stringBuilder.append(getClassName(klass));
        stringBuilder.append("#");
        stringBuilder.append(method.getName().toString());
        stringBuilder.append("(");
        
        // WALA counts the receiver as parameter 0 of an instance method. For an instance method
        // bar(int) the count is 2, so starting at 1 emits only "int".
        int parametersCount = method.getNumberOfParameters();
        int counter = 0;
        if (!method.isStatic ())
            counter ++ ;
        
        for(;counter < parametersCount;counter ++ )
        {
            TypeReference typeRef = method.getParameterType(counter);
            getName(stringBuilder, typeRef.getName());
            // A comma goes between parameters but not after the last one. A method with no
            // parameters gives "()".
            if (counter < parametersCount - 1 )
                stringBuilder.append(",");
        }   
            
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
    
    /**
     * @return the full name of the class.
     */
    private String getClassName(IClass klass) {
        StringBuilder sb = new StringBuilder();
     
        TypeName name = klass.getName();
        getName(sb, name);
       
        return sb.toString();
    }
        
    /**
     * Get name to append in string builder.
     * @param sb
     * @param name
     */
    private void getName(StringBuilder sb, TypeName name) {
        
        if (name.isClassType()) {
            // A null or empty package adds no prefix, so a default-package class stays "Foo".
            // Unlike the dotted-name code in getEntryPoints, this also checks for an empty
            // package.
            if (name.getPackage() != null && name.getPackage().toString().length() > 0){
                sb.append(name.getPackage().toString());
                sb.append('/');
            }
            sb.append(name.getClassName().toString());
            
        }
        else if (name.isArrayType())
        {
            // Arrays print their innermost element name and then one "[]" per dimension, so a
            // two-dimensional int array becomes "int[][]".
            int dim = name.getDimensionality();
            TypeName innerTypename = name.getInnermostElementType();
            getName(sb, innerTypename);
            
            //make the dim.
            for(int i=0; i<dim; i++)
                sb.append("[]");
            
            return;
        } 
        else
            sb.append(getNameFromJNISignature(name.getClassName().toString()));  
          
    }
        
    /**
     * return the full name from the short one.
     * get the java formal name.
     * @param name
     * @return the java name
     */
    private String getNameFromJNISignature(String name)
    {
        // Only the eight listed codes are mapped. Any other name gives an empty string, so that
        // part of the signature comes out blank.
        String retVal = "";
                
        if (name.equals("I"))
            retVal = "int";
        else if (name.equals("J"))
            retVal = "long";
        else if (name.equals("Z"))
            retVal = "boolean";
        else if (name.equals("B"))
            retVal = "byte";
        else if (name.equals("C"))
            retVal = "char";
        else if (name.equals("S"))
            retVal = "short";
        else if (name.equals("F"))
            retVal = "float";
        else if (name.equals("D"))
            retVal = "double";
        
        return retVal;
        
    }
    
    /**
     * @return Returns the data collector options.
     */
    public Set<? extends DataCollectionOptions> getOptionsToDelegate()
    {
        // Exposes this collector's own options to the options delegate framework without changing
        // them.
        return getOptions();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void tearDown() { 
        // dispose analysis data 
        DeepAnalysisData data = (DeepAnalysisData)getAnalysisData(); 
        if (data != null) { 
            // The analysis data is disposed before the collector's references are released.
            data.dispose(); 
        } 
        // remove references 
        if (apiRefs != null) { 
            // The set is emptied in place rather than set to null. A later getEntryPoints call
            // assigns a new set in any case.
            apiRefs.clear(); 
        } 
        // The superclass tear-down runs last, after this collector's own data and references have
        // been released.
        super.tearDown(); 
    } 
}
