package DortaVio;

import java.util.Vector;

/**
 * Holds one association read from a schema node. Every field starts as an empty string, zero or a
 * fixed flag, so a value the constructor did not read comes back as that default and not as null.
 */
public class AssociationInfo extends SchemaElement {

	private String relationship = "";
	private String fromRole = "";
	private String fromEntity = "";
	private int columnIndex = 0;
	private String toEntity = "";
	private String elementName = "";
	private int deleteAction = 0;
	private String toRole = "";
	private String toRoleType = "";
	private String displayName = "";
	private String namespace = "";
	private int multiplicity = 0;
	private String type = "";
	private String partner = "";
	/**
	 * ReferentialConstraint entries in the order they appear in the node. constraintIndex picks
	 * the one that getPropertyName and getReferencedPropertyName report.
	 */
	private Vector constraints = new Vector();
	private int constraintIndex = 0;
	private boolean nullable = true;
	private boolean containsTarget = false;

	/**
	 * AssociationInfo default ctor
	 *
	 */
	public AssociationInfo() {
	}

	/**
	 * Get fromRole for this entity
	 *
	 * @return fromRole
	 */
	public String getFromRole() { return fromRole; }

	/**
	 * Get fromEntity for this association
	 *
	 * @return fromEntity
	 */
	public String getFromEntity() { return fromEntity; }

	/**
	 * Set fromEntity for this assocation
	 *
	 * @param s	from Entity
	 */
	public void setFromEntity(String s) { fromEntity = s; }

	/**
	 * Get toEntity for this association
	 *
	 * @return toEntity
	 */
	public String getToEntity() { return toEntity; }

	/**
	 * Set toEntity for this association
	 *
	 * @param s	Entity
	 */
	public void setToEntity(String s) { toEntity = s; }

	/**
	 * Get columnIndex for this association
	 *
	 * @return index
	 */
	public int getColumnIndex() { return columnIndex; }

	/**
	 * Set columnIndex for this association
	 *
	 * @param index	column index
	 */
	public void setColumnIndex(int index) { columnIndex = index; }

	/**
	 * Get this association name
	 *
	 * @return elementName
	 */
	public String getElementName() { return elementName; }

	/**
	 * Set this association name
	 *
	 * @param s	String
	 */
	public void setElementName(String s) { elementName = s; }

	/**
	 * Get Delete Action
	 *
	 * @return action
	 */
	public int getDeleteAction() { return deleteAction; }

	/**
	 * Set Delete Action
	 *
	 * @param index	Delete Action
	 */
	public void setDeleteAction(int index) { deleteAction = index; }

	/**
	 * Get Multiplicity name for this association
	 *
	 * @return multiplicity name
	 */
	public String getMultiplicityName() { return resolveName(relationship); }

	/**
	 * Get toRole for this association
	 *
	 * @return toRole
	 */
	public String getToRole() { return toRole; }

	/**
	 * Set toRoleType for this association
	 *
	 * @param s	toRoleType
	 */
	public void setToRoleType(String s) { toRoleType = s; }

	/**
	 * Get toRoleType for this association
	 *
	 * @return toRoleType
	 */
	public String getToRoleType() { return toRoleType; }

	/**
	 * Get display name for this association
	 *
	 * @return displayName
	 */
	public String getDisplayName() { return displayName; }

	/**
	 * Set display name for this association
	 *
	 * @param s	displayName
	 */
	public void setDisplayName(String s) { displayName = s; }

	/**
	 * Get multiplicity value for this association
	 *
	 * @return multiplicity
	 */
	public int getMultiplicity() { return multiplicity; }

	/**
	 * Set multiplicity value for this association
	 *
	 * @param index	multiplicity
	 */
	public void setMultiplicity(int index) { multiplicity = index; }

	/**
	 * Get namespace for this association
	 *
	 * @return namespace
	 */
	public String getNamespace() { return namespace; }

	/**
	 * Set namespace for this association
	 *
	 * @param s	namespace
	 */
	public void setNamespace(String s) { namespace = s; }

	/**
	 * Get containsTarget for this association
	 *
	 * @return containsTarget
	 */
	public boolean isContainsTarget() { return containsTarget; }

	/**
	 * Get nullable for this association
	 *
	 * @return nullable
	 */
	public boolean isNullable() { return nullable; }

	/**
	 * Get partner for this association
	 *
	 * @return partner
	 */
	public String getPartner() { return partner; }

	/**
	 * Get number of constraints in the vector
	 *
	 * @return constraints
	 */
	public int getConstraintCount() { return constraints.size(); }

	/**
	 * Get constraint index for this association
	 *
	 * @return constraintIndex
	 */
	public int getConstraintIndex() { return constraintIndex; }

	/**
	 * Set constraint index for this association
	 *
	 * @param index	constraint index
	 */
	public void setConstraintIndex(int index) { constraintIndex = index; }

	/**
	 * Get property name in the constraint
	 *
	 * @return property
	 */
	public String getPropertyName() {
		// Only the upper bound is checked, so an index at or past the end gives an empty name.
		// Callers keep the index non-negative.
		if (constraintIndex >= constraints.size())
			return "";
		else {
			ReferentialConstraint constraint = (ReferentialConstraint)constraints.elementAt(constraintIndex);
			return constraint.getProperty();
		}
	}

	/**
	 * Get referenced property name in the constraint
	 *
	 * @return property
	 */
	public String getReferencedPropertyName() {
		// Uses the same bounds rule as getPropertyName.
		if (constraintIndex >= constraints.size())
			return "";
		else {
			ReferentialConstraint constraint = (ReferentialConstraint)constraints.elementAt(constraintIndex);
			return constraint.getReferencedProperty();
		}
	}

	/**
	 * Get Type for this association
	 *
	 * @return type
	 */
	public String getType() { return type; }

	/**
	 * Get relationship for this association
	 *
	 * @return relationship
	 */
	public String getRelationship() { return relationship; }

	/**
	 * Creates a new instance of AssociationInfo
	 */
	public AssociationInfo(String s, XmlNavigator node, int base) {
		super(s, node, base);
		// When base is 2, the constructor reads Type, Partner, Nullable, ContainsTarget, OnDelete
		// and the constraints. Any other base reads only Relationship, FromRole and ToRole, and
		// every other field keeps its default.
		if (base == 2) {
			type = node.getAttribute("Type");
			partner = node.getAttribute("Partner");
			// Nullable stays true unless the attribute is exactly "false". ContainsTarget is true
			// only when the attribute is exactly "true".
			nullable = !node.getAttribute("Nullable").equals("false");
			containsTarget = node.getAttribute("ContainsTarget").equals("true");
			// moveTo steps into the child node. navigate("..") steps back out, so the
			// ReferentialConstraint lookups below stay relative to the association node.
			if (node.moveTo("OnDelete")) {
				String s1 = node.getAttribute("Action");
				// Action values map as Cascade to 1, SetNull to 2 and SetDefault to 3. Any other
				// value, or a missing one, maps to 0.
				if (StringUtils.areEqual(s1, "Cascade"))
					deleteAction = 1;
				else if (StringUtils.areEqual(s1, "SetNull"))
					deleteAction = 2;
				else if (StringUtils.areEqual(s1, "SetDefault"))
					deleteAction = 3;
				else
					deleteAction = 0;
				node.navigate("..");
			}
			constraints.clear();
			// Positions are one-based, so the lookups go ReferentialConstraint[1], [2] and so on.
			// The loop stops at the first missing position, and each pass must navigate back up
			// before the next moveTo.
			for (int l = 1; node.moveTo("ReferentialConstraint[" + l++ + "]");) {
				ReferentialConstraint t1 = new ReferentialConstraint(node.getAttribute("Property"), node.getAttribute("ReferencedProperty"));
				constraints.add(t1);
				node.navigate("..");
			}
		} else {
			relationship = node.getAttribute("Relationship");
			fromRole = node.getAttribute("FromRole");
			toRole = node.getAttribute("ToRole");
		}
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
