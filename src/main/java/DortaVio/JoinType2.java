package DortaVio;

/**
 * The rewrite rules applied to the joins and clauses of a query before it is run.
 */
public enum JoinType2 {
	EquiInnerJoin,
	RemoveDistinctIfColumnUnique,
	ReplaceAliasInGroupBy,
	SemiAntiJoinIN
}
