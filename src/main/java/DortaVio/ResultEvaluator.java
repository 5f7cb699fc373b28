/*
 * Turns a service context and an HTTP request into a parameter set.
 */
package DortaVio;

interface ResultEvaluator
{
	ParameterSet evaluate(ServiceContext a_serviceContext, HttpRequest2 a_request) throws SqlException;
}
