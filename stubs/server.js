// Stand-in for the app's Parse backend and the website's forms: Parse Server (on the PostgreSQL
// that serve.sh starts) at http://127.0.0.1:1337/parse, plus POST /contact and POST /recovery.
// Every mail (password reset, contact message) is appended to the mail log: env MAIL_LOG, else
// stubs/mail.log. Each mail there is a block: "From: ...", "To: ...", "Subject: ...", a blank
// line, the text, then a line "----".
process.env.PARSE_SERVER_LOGS_FOLDER = 'null';
const fs = require('fs');
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');

const port = 1337;
const serverURL = 'http://127.0.0.1:' + port + '/parse';
const appId = 'ayudamotos';
const mailLog = process.env.MAIL_LOG || path.join(__dirname, 'mail.log');
const siteMail = 'contacto@ayudamotos.test';

function appendMail(from, to, subject, text) {
  fs.appendFileSync(mailLog, 'From: ' + from + '\nTo: ' + to + '\nSubject: ' + subject + '\n\n' + text + '\n----\n');
}

const options = {
  databaseURI: 'postgres://postgres@127.0.0.1:5433/ayudamotos',
  appId: appId,
  masterKey: 'ayudamotos-master',
  serverURL: serverURL,
  publicServerURL: serverURL,
  appName: 'AyudaMotos',
  allowClientClassCreation: true,
  allowCustomObjectId: true,
  enforcePrivateUsers: false,
  passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false },
  emailAdapter: {
    sendMail: function (mail) {
      appendMail(siteMail, mail.to, mail.subject, mail.text);
      return Promise.resolve();
    }
  }
};
const parse = new ParseServer(options);
// The ad detail shows the seller's email to everyone: undo the default that hides it.
options.protectedFields._User['*'] = [];

const app = express();
const form = express.urlencoded({ extended: false });

app.post('/contact', form, function (req, res) {
  const f = req.body || {};
  const names = ['name', 'email', 'phone', 'subject', 'message'];
  if (!names.every(function (n) { return typeof f[n] === 'string' && f[n] !== ''; })) {
    return res.json({ error: true });
  }
  appendMail(f.email, siteMail, f.subject,
    'Nombre: ' + f.name + '\nCorreo: ' + f.email + '\nTeléfono: ' + f.phone + '\n\n' + f.message);
  res.json({ error: false });
});

app.post('/recovery', form, async function (req, res) {
  const answer = await fetch(serverURL + '/requestPasswordReset', {
    method: 'POST',
    headers: { 'X-Parse-Application-Id': appId, 'Content-Type': 'application/json' },
    body: JSON.stringify({ email: (req.body || {}).email })
  });
  const data = await answer.json();
  res.json({ message: answer.ok ? 'Le enviamos un correo con las instrucciones para restablecer su contraseña.' : data.error });
});

parse.start().then(function () {
  app.use('/parse', parse.app);
  app.listen(port, '127.0.0.1', function () {
    console.log('Parse Server at ' + serverURL + ', mail log ' + mailLog);
  });
}).catch(function (e) {
  console.error(e);
  process.exit(1);
});
