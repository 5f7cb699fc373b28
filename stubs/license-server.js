// Stand-in for the vendor's licence server (not the real service): it takes the installer's
// activation request and always refuses it, so that no licence is ever issued.
// Usage: node stubs/license-server.js [port]   (0 or none: a free port; prints "listening <port>")
const http = require('http');
const server = http.createServer((req, res) => {
  let body = '';
  req.on('data', (c) => { body += c; });
  req.on('end', () => {
    const form = new URLSearchParams(body);
    res.writeHead(403, { 'Content-Type': 'text/plain' });
    res.end(`Activation refused for node ${form.get('nodeId') || '?'}: this license server issues no licenses.\n`);
  });
});
server.listen(Number(process.argv[2] || 0), '127.0.0.1', () => {
  console.log(`listening ${server.address().port}`);
});
