/*
 * Clause kinds as plain constants, with no fields or behaviour of their own.
 */
package DortaVio;

public enum ClauseType
{
	None,
	Where,
	Join,
	Grouping,
	Having,
	OrderBy,
	Limit,
	Offset,
	SubSelect,
	Union,
	SelectListItem,
	Full,
	COLUMNS
}
