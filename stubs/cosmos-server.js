#!/usr/bin/env node
// Test host: the npm package @vercel/cosmosdb-server (a Cosmos DB server), with the one call it lacks and the
// driver makes added here: stored procedures of a collection (create, list, execute). A stored procedure's body
// runs in a sandbox where getContext().getResponse().setBody(value) sets the result, as on Cosmos DB.
// Usage: node stubs/cosmos-server.js --host 127.0.0.1 -p PORT [--no-ssl]
"use strict";
const vm = require("vm");
const crypto = require("crypto");
const routes = require("@vercel/cosmosdb-server/lib/routes");
const json = require("@vercel/cosmosdb-server/lib/json").default;
const { createHttpsServer, createHttpServer } = require("@vercel/cosmosdb-server");

const sprocs = new Map(); // collection _rid -> stored procedures

function collectionOf(account, { dbId, collId }) {
  return account.database(dbId).collection(collId).read();
}

function find(list, idOrRid) {
  return list.find(s => s.id === idOrRid || s._rid === idOrRid);
}

async function create(account, req, res, params) {
  const coll = collectionOf(account, params);
  const body = await json(req);
  if (!coll || !body.id || !body.body) {
    res.statusCode = coll ? 400 : 404;
    return { message: coll ? "missing id or body" : "" };
  }
  const list = sprocs.get(coll._rid) || [];
  if (find(list, body.id)) {
    res.statusCode = 409;
    return { message: "conflict" };
  }
  const rid = crypto.randomBytes(8).toString("base64").replace(/\//g, "-");
  const sproc = { id: body.id, body: body.body, _rid: rid, _self: `${coll._self}/sprocs/${rid}/`,
    _etag: crypto.randomUUID(), _ts: Math.floor(Date.now() / 1000) };
  list.push(sproc);
  sprocs.set(coll._rid, list);
  res.statusCode = 201;
  return sproc;
}

async function list(account, req, res, params) {
  const coll = collectionOf(account, params);
  if (!coll) {
    res.statusCode = 404;
    return {};
  }
  const items = sprocs.get(coll._rid) || [];
  return { _rid: coll._rid, StoredProcedures: items, _count: items.length };
}

async function execute(account, req, res, params) {
  const coll = collectionOf(account, params);
  const sproc = coll && find(sprocs.get(coll._rid) || [], params.sprocId);
  if (!sproc) {
    res.statusCode = 404;
    return { message: "stored procedure not found" };
  }
  const args = await json(req);
  let result;
  const context = { getResponse: () => ({ setBody: value => { result = value; } }) };
  try {
    const fn = vm.runInNewContext(`(${sproc.body})`, { getContext: () => context });
    fn(...(Array.isArray(args) ? args : [args]));
  } catch (err) {
    res.statusCode = 400;
    return { message: String(err.message || err) };
  }
  return result === undefined ? {} : result;
}

const base = routes.default;
routes.default = req => {
  const path = req.url.split("?")[0].replace(/\/+$/, "");
  const m = /^\/dbs\/([^/]+)\/colls\/([^/]+)\/sprocs(?:\/([^/]+))?$/.exec(path);
  if (m) {
    const p = { dbId: decodeURIComponent(m[1]), collId: decodeURIComponent(m[2]), sprocId: m[3] && decodeURIComponent(m[3]) };
    if (req.method === "GET" && !p.sprocId) return [p, list];
    if (req.method === "POST" && !p.sprocId) return [p, create];
    if (req.method === "POST") return [p, execute];
  }
  return base(req);
};

const args = process.argv.slice(2);
const opt = name => { const i = args.indexOf(name); return i >= 0 ? args[i + 1] : undefined; };
const host = opt("--host") || "127.0.0.1";
const port = parseInt(opt("-p") || opt("--port") || "8081", 10);
const plain = args.includes("--no-ssl");
(plain ? createHttpServer : createHttpsServer)().listen(port, host, () => {
  console.log(`Ready to accept HTTP${plain ? "" : "S"} connections at ${host}:${port}`);
});
