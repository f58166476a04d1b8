package com.ibm.rsaz.analysis.codereview.cpp;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.cdt.compatability.CPPASTVisibility;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTQualifiedName;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPConstructor;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPFunction;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPMethod;

/**
 * This class contains some static methods used by class members rules.
 * 
 * All methods and fields in this class are static, therefore it is not intended for subtypes of this class.
 * 
 * 
 */
public class ClassMembersHelper {
	/**
	 * Prefixed to the class name to build the expected destructor name, e.g. "CClass" becomes
	 * "~CClass".
	 */
	public static String TILDE = "~"; // e.g. ~CClass
	/**
	 * Shared by every lookup below to narrow the typed node lists to simple declarations.
	 */
	private static ASTNodeTypeRuleFilter simpleDec = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true);
	/**
	 * Both filters are applied together, so the remaining nodes can be cast to
	 * IASTSimpleDeclaration whose specifier is a class specifier.
	 */
	private static IRuleFilter[] classFilter = new IRuleFilter[]{simpleDec, new ClassRuleFilter(true)};
		
	/**
	 * Tests if the parameter variable name is a member variable of a class.
	 * 
	 * @param varName
	 * @return true if a class member, false otherwise
	 */
	public static boolean variableIsClassMember(CodeReviewResource resource, IASTName varName) {
		// First, check if we are in the member variable block of a class.  This will happen only
		// if the class is defined in the same file.
		IASTNode parent = varName.getParent();
		// The nearest enclosing class specifier decides the answer, whether or not the name is
		// found among its fields.
		while (parent != null) {
			if (parent instanceof IASTCompositeTypeSpecifier) {
				IASTDeclaration[] members = ((IASTCompositeTypeSpecifier)parent).getMembers();
				List membersNames = getMemberFieldsListFromArray(resource, members, true, true, false); 
				return membersNames.contains(varName.resolveBinding());				
			}
			parent = parent.getParent();
		}
		// If the variable is in a function definition block, then variable is only a class member if 
		// the function is a member function of that class.
		IASTFunctionDefinition fDef = RulesHelper.getParentFunctionDefinition(varName);
		// Reached only when no enclosing class specifier exists; a name outside any function
		// definition is not a class member.
		if (fDef == null) {
			return false;
		}
		IASTName name = fDef.getDeclarator().getName();
		if (name instanceof ICPPASTQualifiedName) {
			org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNameSpecifier[] names = ((ICPPASTQualifiedName)name).getAllSegments();
			// Only a two-part name such as CClass::method is looked up; unqualified or deeper
			// qualified names give false.
			if (names.length == 2) {
				List membersNames = getMemberFieldsOfClass(resource, names[0].resolveBinding(), true, true, false); 
				return membersNames.contains(varName.resolveBinding());				
			}
		}
		return false;
	}
	
	/**
	 * Checks if the member declaration or implementation is a constructor.
	 * @param member  The declaration or definition node of the member to check
	 * @return  True if member is a constructor, false otherwise
	 */
	public static boolean memberIsConstructor(IASTDeclaration member) {
		IASTName name = null;
		boolean isConstructor = false;
		if (member instanceof IASTSimpleDeclaration) {
			IASTDeclarator[] declarators = ((IASTSimpleDeclaration)member).getDeclarators();
			// A declaration with several declarators, or a non-function declarator, is not treated
			// as a constructor.
			if (declarators.length == 1 && declarators[0] instanceof IASTFunctionDeclarator) {
				name = declarators[0].getName();
			}	
		} else if (member instanceof IASTFunctionDefinition) {
			name = ((IASTFunctionDefinition)member).getDeclarator().getName();
		}
		if (name != null) {
			IBinding binding = name.resolveBinding();
			if (binding != null) {
				if (binding instanceof ICPPConstructor) {
					isConstructor = true;
				} else if (binding instanceof ICPPFunction && name instanceof ICPPASTQualifiedName) {
					// Checks if the family part of the qualified name matches the member name (the constructor part).
					// If it matches, then it is a constructor, otherwise not.
					org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNameSpecifier[] names = ((ICPPASTQualifiedName)name).getAllSegments();
					// For a qualified name such as CClass::CClass, equal first and second parts
					// mark a constructor when the binding itself does not say so.
					if (names.length >= 2) {
						isConstructor = Collator.getInstance().equals(names[0].getRawSignature(), names[1].getRawSignature());
					}
				}
			}
		}
		return isConstructor;
	}
	
	/**
	 * Checks if the member declaration or implementation is a destructor.
	 * @param member  The declaration or definition node of the member to check
	 * @return  True if member is a destructor, false otherwise
	 */
	public static boolean memberIsDestructor(IASTDeclaration member) {
		IASTName name = null;
		boolean isDestructor = false;
		if (member instanceof IASTSimpleDeclaration) {
			IASTDeclarator[] declarators = ((IASTSimpleDeclaration)member).getDeclarators();
			if (declarators.length == 1 && declarators[0] instanceof IASTFunctionDeclarator) {
				name = declarators[0].getName();
			}	
		} else if (member instanceof IASTFunctionDefinition) {
			name = ((IASTFunctionDefinition)member).getDeclarator().getName();
		}
		if (name != null) {
			IBinding binding = name.resolveBinding();
			// Only method bindings are checked, so free functions are never reported as
			// destructors.
			if (binding != null && binding instanceof ICPPMethod) {
				try {
					if (((ICPPMethod)binding).isDestructor()) {
						isDestructor = true;
					} else if (binding instanceof ICPPFunction && name instanceof ICPPASTQualifiedName) {
						// Checks if the family part of the qualified name matches the member name (the destructor part).
						// If it matches, then it is a destructor, otherwise not.
						org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNameSpecifier[] names = ((ICPPASTQualifiedName)name).getAllSegments();
						if (names.length >= 2) {
							// For CClass::~CClass, "~" + "CClass" equals the second part, so the
							// member counts as a destructor.
							isDestructor = Collator.getInstance().equals(TILDE+names[0].getRawSignature(), names[1].getRawSignature());
						}
					}
				} catch (Exception e) {
					isDestructor = false;
				}
			}
		}
		return isDestructor;
	}
	
	/**
	 * Checks if the member declaration is a friend declaration.
	 * @param member  The declaration node of the member to check
	 * @return  True if member is a friend declaration, false otherwise
	 */
	public static boolean memberIsFriendDeclaration(IASTDeclaration member) {
		if (member instanceof IASTSimpleDeclaration) {
			IASTDeclSpecifier declSpecifier = ((IASTSimpleDeclaration)member).getDeclSpecifier();
			// The specifier is cast straight to the C++ form, so a simple declaration from C code
			// with a plain specifier would fail here.
			return ((ICPPASTDeclSpecifier)declSpecifier).isFriend();			
		}
		return false;
	}
	
	/**
	 * Checks if the member function is declared or defined with the virtual keyword.
	 * @param member  The member function to check
	 * @return  True if the function is virtual, false otherwise.
	 */
	public static boolean memberIsVirtual(IASTDeclaration member) {
		IASTDeclSpecifier declSpecifier = null;
		if (member instanceof IASTSimpleDeclaration) {
			declSpecifier = ((IASTSimpleDeclaration)member).getDeclSpecifier();
		} else if (member instanceof IASTFunctionDefinition) {
			declSpecifier = ((IASTFunctionDefinition)member).getDeclSpecifier();
		}
		if (declSpecifier instanceof ICPPASTDeclSpecifier) {
			return ((ICPPASTDeclSpecifier)declSpecifier).isVirtual();
		} else {
			return false; // Not a C++ declaration specifier
		}
	}
	
	/**
	 * Checks if the member is a function.
	 * @param member  The member node to check
	 * @return  True if the node is a function, false otherwise.
	 */
	public static boolean memberIsFunction(IASTDeclaration member) {
		if (member instanceof IASTSimpleDeclaration) {
			IASTDeclarator[] declarators = ((IASTSimpleDeclaration)member).getDeclarators();
			// Only a single function declarator counts; int f(), g(); is not reported as a
			// function.
			if (declarators.length == 1 && declarators[0] instanceof IASTFunctionDeclarator) {
				return true;
			}	
		} else if (member instanceof IASTFunctionDefinition) {
			return true;
		}
		return false;
	}
	
	/**
	 * Creates and returns a list of the members in a class specifier with the given visibility.
	 * @param members  The class members to process
	 * @param visibility  The desired visibility to extract
	 * @param bindingsNeeded  If true, member declarations are returned as bindings, otherwise
	 *                        they are returned as the nodes.
	 * @return  A list of the class members
	 */
	public static List getMembersListWithVisibility(IASTDeclaration[] members, int visibility, boolean bindingsNeeded) {
		// Members follow C++ class rules: before any access label the section is private, and each
		// label switches the section for the members after it.
		List sectionMembers = new ArrayList(5);
		int currentSection =  CPPASTVisibility.v_private;
		for (int iCtr = 0; iCtr < members.length; iCtr++) {
			if (CPPASTVisibility.isInstanceOfCPPASTVisibility(members[iCtr])) {
				currentSection = CPPASTVisibility.getVisibility(members[iCtr]);
			}
			if (currentSection == visibility) {
				// A visibility declaration is not a member declaration too!
				if (!CPPASTVisibility.isInstanceOfCPPASTVisibility(members[iCtr])) {
					// One declaration such as int a, b; gives one binding per declarator, but only
					// one node when nodes are requested.
					if (bindingsNeeded) {
						if (members[iCtr] instanceof IASTFunctionDefinition) {
							sectionMembers.add(((IASTFunctionDefinition)members[iCtr]).getDeclarator().getName().resolveBinding());						
						} else if (members[iCtr] instanceof IASTSimpleDeclaration) {
							IASTDeclarator[] declarators = ((IASTSimpleDeclaration)members[iCtr]).getDeclarators();
							for (int jCtr=0; jCtr < declarators.length; jCtr++) {
								sectionMembers.add(declarators[jCtr].getName().resolveBinding());
							}
						} 
					} else {
						sectionMembers.add(members[iCtr]);
					}
				} 
			}	
		}
		return sectionMembers;
	}	
	
	/**
	 * Gets a list containing the member fields of a class.
	 * @param classNameBinding  The class binding to be checked for its members
	 * @param includeConstantFields  Determines if constants are included in the returned list
	 * @return  The list of member fields of the given class 
	 */
	public static List getMemberFieldsOfClass(CodeReviewResource resource, IBinding classNameBinding, 
			boolean bindingsNeeded, boolean includeConstantFields, boolean getStructureFields) {
		List classMemberVarNames = new ArrayList(0);
		// Scans the whole compilation unit of the resource for simple declarations; the first
		// class whose name binding equals the given one decides the result, and an empty list is
		// returned when none matches or the binding is null.
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		// Checks that the node found is a class specifier
		ASTHelper.satisfy(list, classFilter);
		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			IASTSimpleDeclaration sDec = (IASTSimpleDeclaration) it.next();
			// Safe to cast only because classFilter has already removed every other kind of
			// declaration from the list.
			ICPPASTCompositeTypeSpecifier classSpecifier = (ICPPASTCompositeTypeSpecifier)sDec.getDeclSpecifier();
			if (classNameBinding != null && classNameBinding.equals(classSpecifier.getName().resolveBinding())) {
				IASTDeclaration[] members = classSpecifier.getMembers();
				return getMemberFieldsListFromArray(resource, members, bindingsNeeded, includeConstantFields, getStructureFields);
			}				
		}	
		return classMemberVarNames;
	}
	
	
	/**
	 * Gets a list containing the member fields of a class.
	 * @param classSpecifier  The class specifier node to be checked for its members
	 * @param includeConstantFields  Determines if constants are included in the returned list
	 * @return  The list of member fields of the given class 
	 */
	public static List<Object> getMemberFieldsOfClass(CodeReviewResource resource, IASTCompositeTypeSpecifier classSpecifier, 
			boolean bindingsNeeded, boolean includeConstantFields, boolean getStructureFields) {
		IASTDeclaration[] members = classSpecifier.getMembers();
		return getMemberFieldsListFromArray(resource, members, bindingsNeeded, includeConstantFields, getStructureFields);
	}
	
	
	/**
	 * Gets a list containing the member functions of a class.
	 * @param classNameBinding  The class binding to be checked for its members
	 * @param bindingsNeeded  If true, member declarations are returned as bindings, otherwise
	 *                        they are returned as the nodes.
	 * @return  The list of member functions of the given class 
	 */
	public static List getMemberFunctionsOfClass(CodeReviewResource resource, IBinding classNameBinding, boolean bindingsNeeded) {
		// Same search as getMemberFieldsOfClass: the first matching class is used, and otherwise
		// an empty list comes back.
		List classMemberFunctions = new ArrayList(5);
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);

		// Checks that the node found is a class specifier  
		ASTHelper.satisfy(list, classFilter);
		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			IASTSimpleDeclaration sDec = (IASTSimpleDeclaration) it.next();
			ICPPASTCompositeTypeSpecifier classSpecifier = (ICPPASTCompositeTypeSpecifier)sDec.getDeclSpecifier();
			if (classNameBinding != null && classNameBinding.equals(classSpecifier.getName().resolveBinding())) {
				IASTDeclaration[] members = classSpecifier.getMembers();
				return getMemberFunctionsListFromArray(members, bindingsNeeded);
			}				
		}	
		return classMemberFunctions;
	}
	
	/**
	 * Gets a list containing the member variables in an array of declarations.
	 * @param members  The array of member declarations
	 * @param includeConstantFields  Determines if constants are included in the returned list
	 * @return  The list of member variables
	 */
	public static List getMemberFieldsListFromArray(CodeReviewResource resource, IASTDeclaration[] members, 
			boolean bindingsNeeded, boolean includeConstantFields, boolean getStructureFields) {
		
		List memberFields = new ArrayList(5);
		
		for(int iCtr = 0; iCtr < members.length; iCtr++) {			
			// Function declarations and definitions are skipped; only data members are gathered.
			if (!memberIsFunction(members[iCtr]) && members[iCtr] instanceof IASTSimpleDeclaration) {
				IASTDeclSpecifier declSpecifier = ((IASTSimpleDeclaration)members[iCtr]).getDeclSpecifier();
				
				// With getStructureFields set, a member of a named type is replaced by the fields
				// of that structure rather than being added itself.
				if (getStructureFields && declSpecifier instanceof IASTNamedTypeSpecifier) {
					addStructureFieldStringNamesToList(resource, (IASTNamedTypeSpecifier)declSpecifier, memberFields, bindingsNeeded, includeConstantFields);
				} else if (includeConstantFields || (!includeConstantFields && !declSpecifier.isConst())) {
					IASTDeclarator[] declarators = ((IASTSimpleDeclaration)members[iCtr]).getDeclarators();
					for (int jCtr=0; jCtr < declarators.length; jCtr++) {
						if (!bindingsNeeded) {
							// Stopping after the first declarator adds each declaration node once,
							// however many names it declares.
							memberFields.add(members[iCtr]);
							// The whole declaration node is added only once.
							break;
						} else {
							memberFields.add(declarators[jCtr].getName().resolveBinding());
						}
					}
				}
			}
		}
		return memberFields;
	}
	
	/**
	 * Adds the member fields of a structure type to our member fields list.  If
	 * the structure type was defined in an include file, then we have to find the structure
	 * in the translation unit bodies.  This method has two distinct phases:
	 * Phase 1: Looks in the class that declared this member field and searches for the 
	 *          structure definition.  If found, then compile the fields, and return.
	 * Phase 2: If no structure definition was found in the class body, then search
	 *          the entire translation unit for the fields in the structure.
	 * @param structure
	 * @param fields
	 * @param bindingsNeeded  If true, member declarations are returned as bindings, otherwise
	 *                        they are returned as the nodes.
	 * @param includeConstantFields
	 */
	private static void addStructureFieldStringNamesToList(CodeReviewResource resource, IASTNamedTypeSpecifier structure, 
			List fields, boolean bindingsNeeded, boolean includeConstantFields) {
		// Phase 1
		IASTCompositeTypeSpecifier classSpec = RulesHelper.getParentClassSpecifier(structure);
		// The structure is first looked for inside the enclosing class and then across the whole
		// translation unit; if both fail, nothing is added to the list.
		IASTCompositeTypeSpecifier structSpecifier = null;
		if (classSpec != null) {
			List<IASTNode> fieldList = resource.getTypedNodeList(classSpec, CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(fieldList, simpleDec);
			structSpecifier = getStructureSpecifier(fieldList, structure);	
		}
		if (structSpecifier == null) {
			// Phase 2
			List<IASTNode> fieldList = resource.getTypedNodeList(structure.getTranslationUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(fieldList, simpleDec);
			structSpecifier = getStructureSpecifier(fieldList, structure);	
		}	
		if (structSpecifier == null) {
			return;
		}
		IASTDeclaration[] members = structSpecifier.getMembers();
		for(int i=0; i < members.length; i++) {
			if (members[i] instanceof IASTSimpleDeclaration) {
				IASTDeclSpecifier declSpecifier = ((IASTSimpleDeclaration)members[i]).getDeclSpecifier();
				if (includeConstantFields || (!includeConstantFields && !declSpecifier.isConst())) {
					IASTDeclarator[] declarators = ((IASTSimpleDeclaration)members[i]).getDeclarators();
					for (int iCtr=0; iCtr < declarators.length; iCtr++) {
						// Function declarators inside the structure are skipped; only data fields
						// are added.
						if (!(declarators[iCtr] instanceof IASTFunctionDeclarator)) {
							if (!bindingsNeeded) {
								fields.add(members[i]);
								// The whole declaration node is added only once.
								break;
							} else {
								fields.add(declarators[iCtr].getName().resolveBinding());
							}
						}
					}
				}
			}
		}	
	}
		
	/**
	 * Matches a declaration with no declarators, such as struct S { ... };, whose specifier name
	 * has the same raw text as the named type, and returns the first one found or null.
	 */
	private static IASTCompositeTypeSpecifier getStructureSpecifier(List<IASTNode> fieldList, IASTNamedTypeSpecifier structure) {		
		Iterator<IASTNode> it = fieldList.iterator();
		while (it.hasNext()) {
			IASTSimpleDeclaration sDec = (IASTSimpleDeclaration)it.next();
			IASTDeclarator[] declarators = sDec.getDeclarators();
			// A declaration that also declares variables, such as struct S { ... } s;, is never
			// matched.
			if (declarators.length == 0) {
				IASTDeclSpecifier declSpecifier = sDec.getDeclSpecifier();
				if ( declSpecifier instanceof IASTCompositeTypeSpecifier ) {
					IASTCompositeTypeSpecifier type = (IASTCompositeTypeSpecifier)declSpecifier;
					if (Collator.getInstance().equals(type.getName().getRawSignature(), structure.getName().getRawSignature())) {
						return type;
					}
				}
			} 	
		}
		return null;
	}

	/**
	 * Gets a list containing the member functions in an array of declarations.
	 * @param members  The array of member declarations
	 * @param bindingsNeeded  If true, member functions are returned as bindings, otherwise
	 *                        they are returned as the nodes.
	 * @return  The list of member functions
	 */
	public static List getMemberFunctionsListFromArray(IASTDeclaration[] members, boolean bindingsNeeded) {
		List membersFunctions = new ArrayList(5);
		for(int iCtr = 0; iCtr < members.length; iCtr++) {			
			if (members[iCtr] instanceof IASTFunctionDefinition) {
				if (bindingsNeeded) {
					membersFunctions.add(((IASTFunctionDefinition)members[iCtr]).getDeclarator().getName().resolveBinding());
				} else {
					membersFunctions.add(members[iCtr]);
				}	
			} else if (members[iCtr] instanceof IASTSimpleDeclaration) {
				IASTDeclarator[] declarators = ((IASTSimpleDeclaration)members[iCtr]).getDeclarators();
				if (1 == declarators.length && declarators[0] instanceof IASTFunctionDeclarator) {
					if (bindingsNeeded) {
						membersFunctions.add(declarators[0].getName().resolveBinding());
					} else {
						membersFunctions.add(members[iCtr]);
					}						
				}				
			}
		}
		return membersFunctions;
	}

	
	/**
	 * Gets the IASTDeclSpecifier interface of either a member function declaration node or definition node.
	 * @param member  The possible member function node 
	 * @return  The declaration specifier, or null if the member is neither kind of node
	 */
	public static IASTDeclSpecifier getMemberFunctionSpecifier(IASTDeclaration member) {
		IASTDeclSpecifier declSpecifier = null;
		if (member instanceof IASTSimpleDeclaration) {
			declSpecifier = ((IASTSimpleDeclaration)member).getDeclSpecifier();			
		} else if (member instanceof IASTFunctionDefinition) {
			declSpecifier = ((IASTFunctionDefinition)member).getDeclSpecifier();	
		}
		return declSpecifier;
	}

	/**
	 * Gets the name of the member function from either a member function declaration node or 
	 * definition node.
	 * @param member  The possible member function node 
	 * @return  The name, or null if the member is not a function
	 */
	public static IASTName getMemberFunctionName(IASTDeclaration member) {
		IASTName fName = null;
		if (member instanceof IASTSimpleDeclaration) {
			IASTDeclarator[] declarators = ((IASTSimpleDeclaration)member).getDeclarators();
			if (declarators.length == 1 && declarators[0] instanceof IASTFunctionDeclarator) {
				fName = declarators[0].getName();
			}
		} else if (member instanceof IASTFunctionDefinition) {
			fName = ((IASTFunctionDefinition)member).getDeclarator().getName();
		}
		return fName;
	}

	/**
	 * Gets an array of parameters from a member declaration or definition node.
	 * @param member  The possible member function node 
	 * @return  An array of parameters, empty if the member is not a C++ function
	 */
	public static IASTParameterDeclaration[] getMemberFunctionParameters(IASTDeclaration member) {
		// Starts as an empty array so that a member that is not a C++ function returns an empty
		// array instead of null.
		Object[] parameters = new IASTParameterDeclaration[0];
		if (member instanceof IASTSimpleDeclaration) {
			IASTDeclarator[] declarators = ((IASTSimpleDeclaration)member).getDeclarators();
			if (declarators.length == 1 && declarators[0] instanceof ICPPASTFunctionDeclarator) {
				parameters = ((ICPPASTFunctionDeclarator)declarators[0]).getParameters();
			}
		} else if (member instanceof IASTFunctionDefinition) {
			IASTFunctionDeclarator declarator = ((IASTFunctionDefinition)member).getDeclarator();
			if (declarator instanceof ICPPASTFunctionDeclarator) {
				parameters = ((ICPPASTFunctionDeclarator)declarator).getParameters();
			}
		}
		// The cast succeeds because both sources return arrays of parameter declarations.
		return (IASTParameterDeclaration[])parameters;		
	}

	/**
	 * Converts a node array to a node list.
	 * @param nodes  The node array to be converted
	 * @return  The converted node list
	 */
	public static List<IASTNode> astNodeArrayToList(IASTNode[] nodes) {
		List<IASTNode> nodeList = new ArrayList(10);
		for (int iCtr = 0; iCtr < nodes.length; iCtr++) {
			nodeList.add(nodes[iCtr]);
		}
		return nodeList;
	}
}
